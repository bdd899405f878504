package cards.reigns.mafia;

import android.os.Bundle;

import cards.reigns.mafia.AdAdapters.Appo;
import cards.reigns.mafia.Interface.IabHelper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Android start: makes the three bridges (helper, billing, ads) and hands them to the game.
 */
public class AndroidLauncher extends AndroidApplication {
    public static boolean debug = BuildConfig.DEBUG;
    public static boolean log = BuildConfig.DEBUG;

    /**
     * The Play Console's licence key and the Appodeal app key belong to the publisher and are not
     * part of this project. With no key, every purchase signature is refused.
     */
    private static final String BASE64_PUBLIC_KEY = "";
    private static final String APPODEAL_APP_ID = "";
    /**
     * The game has no age gate, so the ads are treated as child-directed (any age under 18).
     */
    private static final int AGE = 0;

    public FirebaseAnalytics mFirebaseAnalytics;
    AndroidHelper helper;
    AndroidIab iab;
    AdManager ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        helper = new AndroidHelper(this);

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        // Every product the store is queried for; all are one-time in-app products, none are
        // subscriptions.
        for (String sku : new String[]{IabHelper.SKU_VIP, IabHelper.SKU_GOLD_0, IabHelper.SKU_GOLD_1, IabHelper.SKU_GOLD_1_BONUS_10,
                IabHelper.SKU_GOLD_2, IabHelper.SKU_GOLD_2_BONUS_20, IabHelper.SKU_GOLD_3_BONUS_30}) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        iab = new AndroidIab(this, BASE64_PUBLIC_KEY, QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new String[]{IabHelper.SKU_VIP});

        ad = new AdManager(this, AGE);
        // The adapter is added before init runs, so init already has it.
        ad.addAdAdapter(new Appo(this, ad, APPODEAL_APP_ID));
        ad.init();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // The game reads neither sensor; switched off, the backend registers no listeners for
        // them.
        config.useAccelerometer = false;
        config.useCompass = false;
        initialize(new MainClass(iab, ad, helper, debug, false), config);
    }

    @Override
    protected void onDestroy() {
        // The three bridges are released before the backend tears the activity down.
        helper.destroy();
        iab.destroy();
        ad.destroy();
        super.onDestroy();
    }
}
