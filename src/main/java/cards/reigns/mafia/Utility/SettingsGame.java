/*
 * Holds game tuning values in static fields that the constructor fills from debugPreferences,
 * falling back to built-in defaults when a key is absent, and exposes the per-item arrays through
 * static getters. Because everything is static, a constructor call must come before any getter,
 * and each new instance reloads and overwrites every value. The fixed achievement tables pair each
 * threshold with the reward at the same index.
 */
package cards.reigns.mafia.Utility;

import cards.reigns.mafia.MainClass;
import cards.reigns.mafia.Menus.BusinessMenu;

public class SettingsGame {
    /**
     * Thresholds and rewards match by index and must keep equal lengths, 9 here, 11 for money and
     * 4 for business; for example the third death threshold, 10, pairs with reward 100.
     */
    public static final int[] amountArchDeath = new int[]{1,5,10,25,50,75,100,150,300};
    public static final int[] rewardArchDeath = new int[]{10,20,100,150,250,500,1000,2000,3000};

    public static final int[] amountArchAllMoney = new int[]{10000,100000,300000,1000000,2000000,3000000,4000000,5000000,10000000,20000000,50000000};
    public static final int[] rewardArchAllMoney = new int[]{ 10, 10, 20, 20, 20, 30, 40, 50,100,200,500};

    public static final int[] amountArchBusiness = new int[]{2,4,6,8};
    public static final int[] rewardArchBusiness = new int[]{80,250,500,800};

    public static int valueCategory=0;
    public static int valueBuff=0;
    public static int maxValueCategory=0;
    public static int activeSuperVisor=0;
    public static int minCardAfterDeath=0;
    public static int percentMinusMoneyDeath=0;
    public static int percentTax=0;
    public static int[] priceHelpGold;
    /**
     * These four arrays stay null until the constructor runs, so the getters below fail if called
     * earlier.
     */
    public static int[] businessIncome;
    public static int[] businessPrice;
    public static int[] priceUnlockBusinessPLace;


    public SettingsGame(MainClass mainClass){
        // Each getInteger call returns the stored value for the key, or the given default, such as
        // 10 here, when the key is absent.
        valueCategory=mainClass.manager.debugPreferences.getInteger("valueCategory",10);
        valueBuff=mainClass.manager.debugPreferences.getInteger("valueBuff",2);
        maxValueCategory=mainClass.manager.debugPreferences.getInteger("maxValueCategory",100);
        activeSuperVisor=mainClass.manager.debugPreferences.getInteger("activeSuperVisor",5);
        minCardAfterDeath=mainClass.manager.debugPreferences.getInteger("minCardAfterDeath",1);
        percentMinusMoneyDeath=mainClass.manager.debugPreferences.getInteger("percentMinusMoneyDeath",100);
        percentTax=mainClass.manager.debugPreferences.getInteger("percentTax",20);
        priceHelpGold=new int[5];
        // Keys are the name, a dash and the index, so slot 0 reads "priceHelpGold-0" with default
        // 35.
        priceHelpGold[0]=mainClass.manager.debugPreferences.getInteger("priceHelpGold-"+0,35);
        priceHelpGold[1]=mainClass.manager.debugPreferences.getInteger("priceHelpGold-"+1,50);
        priceHelpGold[2]=mainClass.manager.debugPreferences.getInteger("priceHelpGold-"+2,150);
        priceHelpGold[3]=mainClass.manager.debugPreferences.getInteger("priceHelpGold-"+3,500);
        priceHelpGold[4]=mainClass.manager.debugPreferences.getInteger("priceHelpGold-"+4,500);

        // Sized to the number of business types but filled at indices 0 to 11, so at least 12
        // types are needed or the assignments throw; any later slots keep 0.
        businessIncome = new int[BusinessMenu.BUSINESS_TYPES.length];
        businessIncome[0]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+0,1500);
        businessIncome[1]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+1,2000);
        businessIncome[2]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+2,2500);
        businessIncome[3]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+3,4000);
        businessIncome[4]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+4,5000);
        businessIncome[5]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+5,6000);
        businessIncome[6]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+6,7500);
        businessIncome[7]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+7,10000);
        businessIncome[8]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+8,12500);
        businessIncome[9]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+9,15000);
        businessIncome[10]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+10,40000);
        businessIncome[11]=mainClass.manager.debugPreferences.getInteger("businessIncome-"+11,50000);

        // Indexed like businessIncome, so by default type 0 costs 25000 and earns 1500.
        businessPrice = new int[BusinessMenu.BUSINESS_TYPES.length];
        businessPrice[0]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+0,25000);
        businessPrice[1]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+1,50000);
        businessPrice[2]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+2,75000);
        businessPrice[3]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+3,150000);
        businessPrice[4]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+4,250000);
        businessPrice[5]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+5,350000);
        businessPrice[6]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+6,500000);
        businessPrice[7]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+7,750000);
        businessPrice[8]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+8,1000000);
        businessPrice[9]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+9,2500000);
        businessPrice[10]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+10,7000000);
        businessPrice[11]=mainClass.manager.debugPreferences.getInteger("businessPrice-"+11,10000000);

        // Indices 0 and 1 are never set and keep 0, so getPriceUnlockBusiness returns 0 for them;
        // indices 2 to 9 are set, so at least 10 places are needed.
        priceUnlockBusinessPLace=new int[BusinessMenu.BUSINESS_PLACES.length];
        priceUnlockBusinessPLace[2]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+2,150);
        priceUnlockBusinessPLace[3]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+3,150);
        priceUnlockBusinessPLace[4]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+4,250);
        priceUnlockBusinessPLace[5]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+5,250);
        priceUnlockBusinessPLace[6]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+6,1000);
        priceUnlockBusinessPLace[7]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+7,1000);
        priceUnlockBusinessPLace[8]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+8,4000);
        priceUnlockBusinessPLace[9]=mainClass.manager.debugPreferences.getInteger("priceUnlockBusinessPLace-"+9,4000);
    }

    /**
     * The getters index the arrays directly, so an id outside an array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getIncomeBusiness(int id){
        return businessIncome[id];
    }

    public static int getPriceBusiness(int id){
        return businessPrice[id];
    }

    public static int getPriceHelperGold(int id){
        return priceHelpGold[id];
    }

    public static int getPriceUnlockBusiness(int id) {
        return priceUnlockBusinessPLace[id];
    }
}
