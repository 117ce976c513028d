/*
 * Keeps the Pro subscription state. The Play Billing client reports purchases to
 * onPurchasesUpdated, which writes a flag to the preferences file named by
 * MainFragment.APP_PREFERENCES, and getPodpiska reads that flag back. The constructor starts the
 * connection and, once setup reports OK, queries owned subscriptions through the same listener
 * that handles purchases launched by buySku.
 */
package com.bravinia.antiplagiat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

// подписка Pro через Google Play Billing
public class Podpiska implements PurchasesUpdatedListener {
    public static final String SKU = "YOUR_SUBSCRIPTION_ID";
    public static final String APP_PREFERENCES_PODPISKA = "Podpiska";

    private final Activity mActivity;
    private final SharedPreferences mSettings;
    private final BillingClient mBillingClient;
    /**
     * Holds the debug text of the last setup result, which buySku throws while the client is not
     * ready.
     */
    private String mBillingMessage = "Billing не подключен";

    public Podpiska(Activity activity) {
        mActivity = activity;
        mSettings = activity.getSharedPreferences(MainFragment.APP_PREFERENCES, Context.MODE_PRIVATE);
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                mBillingMessage = billingResult.getDebugMessage();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Owned subscriptions go through onPurchasesUpdated, so purchases from earlier
                    // runs refresh the flag the same way a new purchase does.
                    mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, Podpiska.this::onPurchasesUpdated);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    // последнее состояние подписки, которое сообщил billing
    public boolean getPodpiska() {
        return mSettings.getBoolean(APP_PREFERENCES_PODPISKA, false);
    }

    /**
     * Throws at once when the client is not connected; otherwise the purchase screen opens later,
     * from the details callback.
     */
    public void buySku() throws Exception {
        if (!mBillingClient.isReady()) {
            throw new Exception(mBillingMessage);
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A null or empty list opens nothing and tells the caller nothing.
            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                mBillingClient.launchBillingFlow(mActivity,
                        BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A failed or cancelled result keeps the stored flag as it was.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        boolean podpiska = false;
        for (Purchase purchase : purchases) {
            // Pending purchases do not count as Pro.
            if (purchase.getSkus().contains(SKU) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                podpiska = true;
                // Play refunds purchases that stay unacknowledged. A failed acknowledge is retried
                // on the next update, because isAcknowledged stays false.
                if (!purchase.isAcknowledged()) {
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), result -> { });
                }
            }
        }
        // An OK list without an active SKU purchase writes false, which turns Pro off.
        mSettings.edit().putBoolean(APP_PREFERENCES_PODPISKA, podpiska).apply();
    }
}
