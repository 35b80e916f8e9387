/*
 * Keeps one app-wide connection to the billing client and tracks one in-app product, whose
 * purchased state is saved through StorageUtil under the product id. A lifecycle owner must
 * deliver ON_CREATE first, because that builds the client; once setup succeeds, product details
 * and existing purchases are queried. The details fill skusWithSkuDetails, which purchase() needs
 * in order to start the billing flow. Purchase results come back through onPurchasesUpdated and
 * end in processPurchases, which saves the flag and notifies the optional callback listener.
 */
package com.belbelio.edu.eslconversation.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belbelio.edu.eslconversation.listener.CallbackListener;
import com.belbelio.edu.eslconversation.util.StorageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBillingManager implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, SkuDetailsResponseListener, AcknowledgePurchaseResponseListener {

    private static final String TAG = "BillingLifecycle";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile InAppBillingManager INSTANCE;

    private BillingClient billingClient;

    /**
     * Filled only by onSkuDetailsResponse and read by purchase(), so it stays null until the
     * detail query succeeds.
     */
    public MutableLiveData<Map<String, SkuDetails>> skusWithSkuDetails = new MutableLiveData<>();

    private Application app;

    /**
     * Optional: every use is null-checked, so results are still saved when no listener is set.
     */
    private CallbackListener.BillingCallbackListener callbackListener;

    private InAppBillingManager(Application application) {
        this.app = application;
    }

    /**
     * Only the first call's application is kept; later arguments are ignored.
     */
    public static InAppBillingManager getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (InAppBillingManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InAppBillingManager(application);
                }
            }
        }
        return INSTANCE;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // startConnection reports back through onBillingSetupFinished on this object, which is
        // where the queries start.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        // Any other code skips both queries, so skusWithSkuDetails stays unset and purchase() logs
        // and returns.
        if (response == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
            queryPurchases();
        }
    }

    /**
     * Nothing reconnects here, so the queries only run again after a new successful setup.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        // The same id is the lookup key in purchase() and the storage key in processPurchases.
        skuList.add("com.belbelio.edu.eslconversation");
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, this);
    }

    public void purchase(Activity activity) {
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }

        // getValue() is null before the first post and returns null for ids missing from the map;
        // both cases stop here.
        SkuDetails skuDetails = skusWithSkuDetails.getValue() != null
                ? skusWithSkuDetails.getValue().get("com.belbelio.edu.eslconversation") : null;
        if (skuDetails == null) {
            Log.e(TAG, "Could not find SkuDetails to make purchase.");
            return;
        }

        final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // The outcome arrives later in onPurchasesUpdated, not as a return value.
        billingClient.launchBillingFlow(activity, flowParams);
    }

    private void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }
        // The lambda ignores the result code and passes the list straight on, so a failed query is
        // treated the same as an empty one.
        this.billingClient
                .queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) -> processPurchases(list));
    }

    /**
     * Stores the state of the first purchase and notifies the callback listener.
     *
     * @param purchaseList List of purchases, or null if there are none.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        if (purchaseList == null || purchaseList.isEmpty()) {
            StorageUtil.storeBool(app.getApplicationContext(), "com.belbelio.edu.eslconversation", false);
            if (callbackListener != null) {
                callbackListener.onError();
            }
            return;
        }

        // Only the first purchase counts; others in the list never affect the stored flag.
        Purchase purchase = purchaseList.get(0);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            StorageUtil.storeBool(app.getApplicationContext(), "com.belbelio.edu.eslconversation", true);
            if (callbackListener != null) {
                callbackListener.onSuccess();
            }
            // The flag and onSuccess come before acknowledgement, and
            // onAcknowledgePurchaseResponse ignores the result, so a failed acknowledgement leaves
            // the flag true.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        } else {
            // Reached for any state other than PURCHASED, for example a pending purchase, so the
            // flag is false until a later update reports it purchased.
            StorageUtil.storeBool(app.getApplicationContext(), "com.belbelio.edu.eslconversation", false);
            if (callbackListener != null) {
                callbackListener.onError();
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            return;
        }
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // Both branches make the same call; a null list saves false and calls onError.
                if (null == purchases) {
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // Re-queries so that the owned purchase goes through processPurchases and the
                // stored flag becomes true.
                queryPurchases();
                break;
            // A cancel or any other error code leaves the stored flag unchanged and calls no
            // listener.
            case BillingClient.BillingResponseCode.USER_CANCELED:
            default:
                return;
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            return;
        }
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (response) {
            case BillingClient.BillingResponseCode.OK:
                if (null == skuDetailsList) {
                    // An empty map makes purchase() find no details rather than reuse older ones.
                    skusWithSkuDetails.postValue(Collections.emptyMap());
                } else {
                    Map<String, SkuDetails> newSkusDetailList = new HashMap<>();
                    for (SkuDetails details : skuDetailsList) {
                        // Keyed by product id; if the list repeats an id, the last entry wins.
                        newSkusDetailList.put(details.getSku(), details);
                    }
                    skusWithSkuDetails.postValue(newSkusDetailList);
                }
                break;
            default:
                // On failure the previous map value is kept.
                Log.wtf(TAG, "onSkuDetailsResponse: " + response + " " + debugMessage);
        }
    }

    /**
     * Holds a single listener; each call replaces the one before.
     */
    public void setCallbackListenner(CallbackListener.BillingCallbackListener listener){
        this.callbackListener = listener;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }
}
