package cards.reigns.mafia.desktop;

import cards.reigns.mafia.Interface.IabHelper;
import cards.reigns.mafia.Utility.L;

/**
 * Stand-in for the store on the desktop start: nothing is ever bought. A buy changes nothing, no
 * product has a price, a restore finds no purchase. Only a test's own call to {@link #purchase}
 * reports a purchase to the game's listener.
 */
public class DesktopIab implements IabHelper {
    private IABListener listener;

    @Override
    public void buy(String sku) {
        L.Log("DesktopIab: no store here, " + sku + " is not bought");
    }

    @Override
    public void restorePurchase(boolean isRestore) {
        L.Log("DesktopIab: no purchase to restore");
    }

    @Override
    public void setListener(IABListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPrice(String sku) {
        return "???";
    }

    public void purchase(String sku) {
        listener.onGetItem(sku);
    }
}
