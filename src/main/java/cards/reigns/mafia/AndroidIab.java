/*
 * Connects the game's IabHelper interface to the Android billing library. The constructor builds a
 * BillingClient with this object as its purchase listener and, once connected, loads product
 * details for the given query. buy and getPrice search that cached list; buy launches the billing
 * flow, and the results come back through onPurchasesUpdated. restorePurchase calls
 * queryPurchases, which reloads owned in-app purchases and passes them to the same handler. Every
 * billing request goes through executeServiceRequest, and delivered items are reported to the
 * listener given to setListener.
 */
package cards.reigns.mafia;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cards.reigns.mafia.Interface.IabHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidIab implements IabHelper, PurchasesUpdatedListener {

    private final AndroidLauncher launcher;
    /**
     * Key passed to PurchaseSignatureVerifier; purchases whose JSON and signature fail
     * verification against it are dropped.
     */
    private final String BASE_64_ENCODED_PUBLIC_KEY;
    private final QueryProductDetailsParams productParams;
    /**
     * Product ids that are acknowledged instead of consumed, so a purchase whose first product id
     * matches one of these stays owned.
     */
    private final String[] non_consumable;
    private IabHelper.IABListener iabListener;
    private BillingClient mBillingClient;
    /**
     * Verified purchases gathered by handlePurchase; onPurchasesUpdated walks this whole list, and
     * queryPurchases clears it before refilling it from the store.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Null until the first product-details query answers; buy and getPrice treat null as not
     * loaded yet.
     */
    private List<ProductDetails> productDetailsList;
    /**
     * Set true only by a setup result of OK and set false on disconnect; executeServiceRequest
     * uses it to decide whether to run a request directly.
     */
    private boolean mIsServiceConnected;

    public AndroidIab(@NonNull AndroidLauncher activity, @NonNull String base64PublicKey, QueryProductDetailsParams productParams, String[] non_consumable) {
        this.launcher = activity;

        BASE_64_ENCODED_PUBLIC_KEY = base64PublicKey;

        this.productParams = productParams;

        this.non_consumable = non_consumable;

        // Enabling pending one-time purchases lets the store deliver purchases that are not yet
        // paid; onPurchasesUpdated skips them until their state is PURCHASED.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();


        // The product list is fetched only after setup succeeds, so buy and getPrice see null
        // until that query answers.
        startServiceConnection(() -> {
            log("Setup successful. Querying inventory.");
            queryProductDetailsAsync();
        });

    }

    /**
     * Runs the request now when connected; otherwise it becomes the success callback of a new
     * connection, so it runs only if that setup returns OK and is dropped on any other code.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Only purchases whose signed JSON verifies are kept; a bad signature is logged and that
     * purchase never reaches the listener.
     */
    private void handlePurchase(Purchase purchase) {
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            log("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            return;
        }
        mPurchases.add(purchase);
    }

    private void initiatePurchaseFlow(final ProductDetails productDetails) {
        log("initiatePurchaseFlow");
        // Wrapped in a Runnable so it can wait for a connection; the flow shows the store UI over
        // the launcher activity for this one product.
        Runnable purchaseFlowRequest = () -> {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()))
                    .build();

            mBillingClient.launchBillingFlow(launcher, billingFlowParams);
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    private void log(String message) {
        if (AndroidLauncher.debug) {
            Log.d("GDX_IAB", message);
        }
    }

    /**
     * Does nothing when the client is null, which is the case after destroy, and the runnable then
     * never runs.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        if (mBillingClient != null) {
            log("startServiceConnection");
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    AndroidIab.this.mIsServiceConnected = false;
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    int responseCode = billingResult.getResponseCode();
                    log("Setup finished. Response code: " + responseCode);

                    // Any code other than OK leaves the flag unchanged and drops executeOnSuccess.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        AndroidIab.this.mIsServiceConnected = true;
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                    }
                }
            });
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // An IOException from the verifier counts as an invalid signature, so the purchase is
        // rejected.
        try {
            return PurchaseSignatureVerifier.verify(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            log("Got androidLauncher exception trying to validate a purchase: " + e);
            return false;
        }
    }

    @Override
    public void buy(String productId) {
        log("buy: sku=" + productId);
        // When details are not loaded, this call only starts a new query and returns without
        // buying; the caller has to call buy again once the list arrives.
        if (productDetailsList == null) {
            log("ProductList = null");
            queryProductDetailsAsync();
            return;
        }

        // Matches by exact product id; an id missing from the list does nothing.
        for (ProductDetails product : productDetailsList) {

            log("product id =:" + product.getProductId());
            if (product.getProductId().equals(productId)) {
                initiatePurchaseFlow(product);
                break;
            }
        }
    }

    /**
     * Ends the connection and clears the client only when it reports ready; after that,
     * startServiceConnection and queryPurchases do nothing.
     */
    void destroy() {
        log("destroy()");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    @Override
    public String getPrice(String productId) {
        if (productDetailsList != null) {
            for (ProductDetails product : productDetailsList) {
                // Products without one-time offer details are skipped, so they never match here.
                if (product != null && product.getOneTimePurchaseOfferDetails() != null) {
                    if (product.getProductId().equals(productId)) {
                        return product.getOneTimePurchaseOfferDetails().getFormattedPrice();
                    }
                }
            }
        }

        // Returned when the list is not loaded, the id is unknown, or the product has no one-time
        // price.
        return "???";
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            log("onPurchasesUpdated");
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            // Walks the whole accumulated list, not only the purchases from this callback, and
            // skips any purchase still pending.
            for (Purchase purchase : mPurchases) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }

                // Example: if non_consumable holds "x", a purchase whose first product is "x" is
                // acknowledged, and a purchase of any other id is consumed so it can be bought
                // again.
                boolean consumable = true;
                for (String pId : non_consumable) {
                    // Only the first product id of the purchase is compared.
                    if (pId.equals(purchase.getProducts().get(0))) {
                        consumable = false;
                    }
                }
                if (consumable) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The listener hears about the item only after the store confirms the consume
                    // with OK.
                    ConsumeResponseListener listener = (consumebillingResult, purchaseToken) -> {
                        if (consumebillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Handle the success of the consume operation.
                            iabListener.onGetItem(purchase.getProducts().get(0));
                        }
                        log("onConsumeResponse billingResult=" + consumebillingResult.getResponseCode());
                    };
                    mBillingClient.consumeAsync(consumeParams, listener);
                } else {
                    log("Purchase non-consumable: isAcknowledged=" + purchase.isAcknowledged());
                    // An unacknowledged non-consumable is acknowledged first and reported on OK;
                    // one already acknowledged, such as one found again by a restore, is reported
                    // at once.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        AcknowledgePurchaseResponseListener listener = billingResultAcknowledge -> {
                            if (billingResultAcknowledge.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                iabListener.onGetItem(purchase.getProducts().get(0));
                            }
                            log("onAcknowledgePurchaseResponse billingResult=" + billingResultAcknowledge.getResponseCode());
                        };
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                    } else {
                        iabListener.onGetItem(purchase.getProducts().get(0));
                    }
                }
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            log("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            log("onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    public void queryProductDetailsAsync() {
        Runnable queryProductDetailsRequest = () ->
                mBillingClient.queryProductDetailsAsync(productParams,
                        (billingResult, queriedDetails) -> {
                            // Replaces the cached list whatever the result code is.
                            productDetailsList = queriedDetails;
                            log("productDetailsList.size=" + queriedDetails.size() + " " + queriedDetails);
                        });

        executeServiceRequest(queryProductDetailsRequest);
    }

    public void queryPurchases() {
        Runnable queryPurchasesRequest = () -> {
            if (mBillingClient != null) {
                PurchasesResponseListener listener = (billingResult, purchaseList) -> {
                    log("onQueryPurchasesResponse:");
                    // Clearing first makes the store's answer the full set of owned purchases; it
                    // then runs through the same handling as a new purchase, so restored items are
                    // reported to the listener again.
                    mPurchases.clear();
                    onPurchasesUpdated(billingResult, purchaseList);
                };
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                mBillingClient.queryPurchasesAsync(queryPurchasesParams, listener);
            }
        };
        executeServiceRequest(queryPurchasesRequest);
    }

    @Override
    public void restorePurchase(boolean showToast) {

        // The query is asynchronous, so the toast can appear before any restored item is
        // delivered.
        queryPurchases();

        if (showToast) {
            // Toasts are created on the UI thread, so the toast is posted with runOnUiThread.
            launcher.runOnUiThread(() -> {
                Toast toast = Toast.makeText(launcher, "Purchases Restored", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP, 0, 0);
                toast.show();
            });
        }

    }

    @Override
    public void setListener(IABListener listener) {
        // Set this before any purchase completes, because the consume and acknowledge callbacks
        // call the listener directly.
        this.iabListener = listener;
    }
}
