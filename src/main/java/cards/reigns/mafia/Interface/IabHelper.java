/*
 * In-app purchase contract: buy or price-check by the SKU constants here, restore purchases, and
 * receive a bought SKU through IABListener.onGetItem.
 */
package cards.reigns.mafia.Interface;

public interface IabHelper {
    String SKU_VIP = "vip", SKU_GOLD_0 = "gold_0", SKU_GOLD_1 = "gold_1", SKU_GOLD_1_BONUS_10 = "gold_1_bonus_10", SKU_GOLD_2 = "gold_2", SKU_GOLD_2_BONUS_20 = "gold_2_bonus_20", SKU_GOLD_3_BONUS_30= "gold_3_bonus_30";


    void buy(String sku);
    void restorePurchase(boolean isRestore);
    void setListener(IABListener listener);
    interface IABListener {
        void onGetItem(String sku);
    }

    String getPrice(String sku);
}
