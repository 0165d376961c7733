/*
 * Manages the purchase of one in-app product through the Google Play Billing client, running
 * billing work on a private HandlerThread. The constructor posts client creation and connection;
 * once setup reports OK, owned purchases are queried, purchased ones not yet acknowledged are
 * acknowledged, and whether the product is owned is compared with getSavedProState, calling
 * updateProState and recreating the activity when they differ. upgrade looks up the product's
 * details and launches the purchase flow, whose outcome arrives in mPurchasesUpdatedListener and
 * goes through the same purchase handling. The flags mIsSetup, mInitialized and mEnabled gate the
 * billing steps, and release clears the first two and stops the thread.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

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
import com.privenex.taflib.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpgraderBase {

    static String TAG = "UpgraderBase";

    /**
     * True only between an OK setup result and a disconnect or release; isReady reports it.
     */
    boolean mInitialized = false;
    /**
     * Set when launchBillingFlow returns OK and cleared once a purchase update is handled.
     */
    boolean mPurchaseStarted = false;
    /**
     * When false, setup completion and purchase-list handling stop early; upgrade does not read
     * it.
     */
    boolean mEnabled = true;

    /**
     * Set on the handler thread once the billing client exists; release clears it first so tasks
     * already queued return without touching the client.
     */
    boolean mIsSetup = false;
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;

    /**
     * Held weakly so this object does not keep a finished activity alive; each use must handle
     * get() returning null.
     */
    WeakReference<AppCompatActivity> mActivityPtr;
    String mProductId;

    Context mContext;
    private BillingClient mBillingClient;


    /**
     * A disconnect only clears mInitialized, so isReady turns false; nothing in this listener
     * reconnects.
     */
    BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.log(TAG, "onBillingServiceDisconnected");
            mInitialized =false;

        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            LogHelper.log(TAG, "onBillingSetupFinished ");
            // Ignores a setup result that arrives after release, after setEnabled(false) or once
            // the handler is gone.
            if(!mIsSetup || !mEnabled || mAsyncHandler == null)
                return;

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mInitialized = true;
                queryPurchasesAsync();
            }
        }};

    PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                BillingResult billingResult,
                @Nullable List<Purchase> purchases) {

            LogHelper.log(TAG, "onPurchasesUpdated ");
            if(!mIsSetup || !mInitialized || mAsyncHandler == null)
                return;

            // Purchase handling is moved onto the handler thread, so it runs in order with the
            // other posted billing tasks.
            mAsyncHandler.post( new Runnable() {
                @Override
                public void run() {
                    // Cleared whatever the result, since the flow has ended.
                    mPurchaseStarted =false;
                    if(!mIsSetup || !mInitialized)
                        return;

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handlePurchasesList(purchases);
                    } else if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // Play reports the product as already bought, so the pro state is set
                        // directly without a purchase list.
                        updateProState(true);
                        alert(R.string.pro_upgradeAgainMessage);
                    }

                }});

        }
    };

    public UpgraderBase(final AppCompatActivity activity, String keyId, String productId) {
        mActivityPtr = new WeakReference<AppCompatActivity>(activity);
        mContext = activity.getApplicationContext();
        mProductId = productId;

        // The thread must exist before the post below, because the setup task needs mAsyncHandler.
        startBackgroundThread();
        mAsyncHandler.post( new Runnable() {
            @Override
            public void run() {
                // enablePendingPurchases lets Play return PENDING purchases, which
                // handlePurchasesList counts as owning the product.
                mBillingClient = BillingClient.newBuilder(activity)
                        .setListener(mPurchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
                mIsSetup = true;
                mBillingClient.startConnection(mBillingClientStateListener);

                }});

    }


    public boolean isReady() {
        return mInitialized;
    }

    public void release() {
        // A second call does nothing, because the first one sets mIsSetup to false.
        if(!mIsSetup)
            return;

        mIsSetup = false;
        try {
            // endConnection is called only when setup succeeded; any exception is logged so the
            // thread is still stopped.
            if(mInitialized)
                    mBillingClient.endConnection();
        }catch(Exception e) {
            LogHelper.logx(e);
        }
        mInitialized = false;

        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            // The handler is bound to the new thread's looper, so posted Runnables run there one
            // at a time in posting order.
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch(Exception e){
            LogHelper.logx(e);
        }
    }
    private void stopBackgroundThread() {
        try {
            if(mThread != null) {
                // quitSafely, from API 18, still runs messages already due before stopping; older
                // versions use quit, which drops pending messages.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();
                mThread = null;
            }
            if(mAsyncHandler != null)
                mAsyncHandler = null;
        }catch(Exception e){
            LogHelper.logx(e);
        }

    }

    /**
     * Hook for subclasses to store the pro state; the base does nothing. It is called from billing
     * callbacks and the handler thread.
     */
    protected void updateProState(boolean pro) {

    }

    /**
     * Hook returning the stored pro state; with this base value of false, finding the product
     * always leads to updateProState(true) and a restart.
     */
    protected boolean getSavedProState() {
        return false;
    }

    /**
     * Sends one acknowledge request per purchase that is not yet acknowledged; already
     * acknowledged ones are skipped.
     */
    private void acknowledgeNonConsumablePurchasesAsync(List<Purchase> nonConsumables) {
        if(nonConsumables.isEmpty())
            return;

        for(final Purchase item : nonConsumables) {
            if(!item.isAcknowledged()) {
                LogHelper.log(TAG, "acknowledging purchase " + item.getSku());
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(item.getPurchaseToken()).build();

                mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        billingResult.getResponseCode();
                    }
                });
            }
        }
    }

    /**
     * PURCHASED items go into both lists, PENDING ones only into the active list, and other states
     * are dropped, so only PURCHASED items are acknowledged but both count as owning the product.
     */
    private void handlePurchasesList(List<Purchase> purchasesList) {
        LogHelper.log(TAG, "handlePurchases  ");
        if(!mIsSetup || !mInitialized || !mEnabled
                || mAsyncHandler == null)
            return;

        LogHelper.log(TAG, "purchasesList.size  " + (purchasesList == null ? 0 : purchasesList.size()));
        List<Purchase> pendingPurchaseList = new ArrayList<>();
        // A null or empty list still reaches processActivePurchaseList with no entries, which can
        // switch a saved pro state back to false.
        if(purchasesList != null && !purchasesList.isEmpty()) {

            List<Purchase> purchaseList = new ArrayList<>();
            for (Purchase purchase : purchasesList) {

                LogHelper.log(TAG, "process purchase " + purchase.getSku());
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    LogHelper.log(TAG, "getPurchaseState PURCHASED ");
                    purchaseList.add(purchase);
                    pendingPurchaseList.add(purchase);

                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    LogHelper.log(TAG, "getPurchaseState PENDING ");
                    pendingPurchaseList.add(purchase);

                } else {
                    LogHelper.log(TAG, "getPurchaseState Unspecified ");

                }
            }

            if (!purchaseList.isEmpty()) {
                acknowledgeNonConsumablePurchasesAsync(purchaseList);
            }

        }
        processActivePurchaseList(pendingPurchaseList);

    }

    private boolean processActivePurchase(Purchase purchase) {
        LogHelper.log(TAG, "processActivePurchase  ");
        // Matches by SKU; mProductId must be non-null.
        if(mProductId.equals(purchase.getSku()))
            return true;
        return false;
    }

    /**
     * foundProduct stays true once any purchase matches. Example: one PENDING purchase of
     * mProductId with saved state false gives true != false, so updateProState(true) and a restart
     * follow; no match with saved state true gives updateProState(false) and a restart; equal
     * values change nothing.
     */
    private void processActivePurchaseList(List<Purchase> pendingPurchaseList) {
        LogHelper.log(TAG, "purchaseList  ");
        boolean foundProduct = false;
        for (Purchase purchase :pendingPurchaseList) {
            if(foundProduct || processActivePurchase(purchase))
                foundProduct = true;
        }

        if(foundProduct != getSavedProState()) {
            updateProState(foundProduct);
            restartActivity();
        }

    }

    private void queryPurchasesAsync() {
        LogHelper.log(TAG, "queryPurchasesAsync");

        // Flags are checked before posting and again inside the task, because release can run
        // between the two.
        if(!mIsSetup || !mInitialized)
            return;
       mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mIsSetup || !mInitialized)
                    return;

                try {
                    // A synchronous query, run on the handler thread; any exception is logged and
                    // the query dropped.
                    Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK ) {
                        final List<Purchase> purchases = result.getPurchasesList();

                        handlePurchasesList(purchases);

                    }
                }catch (Exception e){
                    LogHelper.logx(e);
                }

            }
        });

    }

    public void upgrade() {
        // Does nothing until setup has succeeded; the purchase result comes later through
        // mPurchasesUpdatedListener.
        if(!mIsSetup || !mInitialized || mAsyncHandler == null)
            return;

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                if(!mIsSetup || !mInitialized)
                    return;
                if(!isReady()) {
                    return;
                }
                // The activity is needed to launch the flow; if it has been collected the upgrade
                // is abandoned.
                final AppCompatActivity context = mActivityPtr.get();
                if(context == null)
                    return;

                        List<String> skuList = new ArrayList<>() ;
                        skuList.add(mProductId) ;
                        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder() ;
                        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                        // The flow is launched with SkuDetails, so the product's details are
                        // looked up first.
                        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                                  new SkuDetailsResponseListener() {
                                      @Override
                                      public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                          LogHelper.log(TAG, "onSkuDetailsResponse getResponseCode " + billingResult.getResponseCode());

                                          int responseCode = billingResult.getResponseCode();
                                       // An error code or a null list ends the upgrade without
                                       // telling the user.
                                       if(responseCode != BillingClient.BillingResponseCode.OK || skuDetailsList == null)
                                           return;

                                       for(SkuDetails skuDetails : skuDetailsList) {
                                           String sku = skuDetails.getSku();
                                           if (mProductId.equals(sku)) {

                                               BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                       .setSkuDetails(skuDetails)
                                                       .build();
                                               responseCode = mBillingClient.launchBillingFlow(context, billingFlowParams).getResponseCode();
                                               LogHelper.log(TAG, "upgrade responseCode " + responseCode);
                                               if (responseCode == BillingClient.BillingResponseCode.OK) {
                                                   mPurchaseStarted =true;
                                               }else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                                   // Already owned: the pro state is set at once and
                                                   // the user told, without waiting for a purchase
                                                   // update.
                                                   updateProState(true);
                                                   alert(R.string.pro_upgradeAgainMessage);
                                               }
                                           }
                                       }

                                       }});

                    }});
    }


    protected void restartActivity() {
        final AppCompatActivity activity = mActivityPtr.get();
        if(activity == null)
            return;
        // recreate must run on the UI thread, while callers here run on the handler thread or in
        // billing callbacks.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        });
    }

    private void alert(int stringId) {
        AppCompatActivity ac = mActivityPtr.get();
        if( ac == null)
            return;
        MsgHelper.alert(ac, ResHelper.getResString(ac,stringId));

    }

    private void alert(int stringId, int code) {
        AppCompatActivity ac = mActivityPtr.get();
        if( ac == null)
            return;
        // Appends the numeric code in brackets, so code 7 gives the string's text followed by "
        // [7]".
        MsgHelper.alert(ac, ResHelper.getResString(ac,stringId)+" ["+code+"]");
    }

    private void alertAndRestart(int stringId ) {
        AppCompatActivity ac = mActivityPtr.get();
        if( ac == null)
            return;
        // The restart is handed to MsgHelper.alert as a Runnable, so it happens only when that
        // helper runs it.
        MsgHelper.alert(ac, ResHelper.getResString(ac,stringId), new Runnable() {
            @Override
            public void run() {
                restartActivity();
            }
        });
    }

    public void setEnabled(boolean enable) {
        // Affects only setup results and purchase lists handled after this call; queued tasks read
        // it when they run.
        mEnabled = enable;
    }
}
