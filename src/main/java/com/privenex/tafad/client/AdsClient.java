/*
 * Public entry point for loading and showing ads: it wires an AdsManager to an AdServer, turns the
 * manager's callbacks into its own ready state and forwards them to registered listeners. setup
 * must run before other calls that reach mAdManager, since the manager is only created there. The
 * usual path is setup, then loadProviders, whose answer builds providers through the factory and
 * marks the client ready, then loadAds, whose answer marks ads ready. release undoes setup.
 */
package com.privenex.tafad.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.TafadUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.AdsManager;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.server.AdServer;
import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdsClient {
    public static String TAG = AdsClient.class.getSimpleName();


    public interface Listener {
        void onClientReady();
        void onAdsReady(List<AdResource> ads);
    }
    /**
     * Set once the manager reports ads; cleared only by release.
     */
    private boolean mAdsReady;

    private WeakReference<Activity> mActivityPtr;
    private Context mContext;
    private String mApiKey;

    protected WeakArrayList<Listener> mListeners;

    /**
     * mIsReady becomes true after providers have been added; mIsSetup is true between setup and
     * release.
     */
    private boolean mIsReady;
    private boolean mIsSetup;
    AdsManager mAdManager;

    private Handler mUiHandler;
    private AdsProviderFactory mAdProviderFactory;


    public  AdsClient(Context context, String apiKey, AdsProviderFactory providerFactory){
        mContext = context;
        mApiKey = apiKey;
        mListeners =  new WeakArrayList<>();
        mIsReady = false;
        mIsSetup = false;
        mAdsReady = false;
        // Bound to the main looper; its pending callbacks are cleared in release.
        mUiHandler = new Handler(Looper.getMainLooper());
       mAdProviderFactory = providerFactory;
    }

    /**
     * Holds the activity only weakly. The listener is registered before mAdManager.setup, so the
     * client is already listening when the manager starts.
     */
    public void setup(AppCompatActivity activity) {
        mActivityPtr = new WeakReference<>(activity);

        mAdManager = new AdsManager(activity);
        activity.getApplicationContext();
        AdServer adServer = new AdServer(activity, mApiKey);

        mAdManager.addListener(mAdManagerListener);
        mAdManager.setup(adServer);

        mIsSetup = true;
    }

    public void addListener(AdsClient.Listener listener) {
        mListeners.addUnique(listener);
    }

    public  boolean areAdsAvailable() {
        // Returns false before setup without touching mAdManager, which is still null then.
        return mIsSetup && mAdManager.areAdsAvailable();
    }

    public  boolean areAdsReady() {
        return mAdsReady;
    }
    public  AdProvider getProvider(AdResource resource) {
        return mAdManager.getProvider(resource.getProviderKey());
    }
    public boolean isInitialized() {
        return mIsSetup;
    }

    public boolean isOnline() {
        return TafadUtil.isOnline(mContext);
    }
    public boolean isReady() {
        return mIsReady;
    }


    /**
     * Returns false without queuing anything when offline. True only means the load was posted to
     * the manager; the result arrives later through onAdsReady.
     */
    public boolean loadAds(Map<String, String> placements) {

        if(!TafadUtil.isOnline(mContext)) {
            LogHelper.log(TAG, "loadAds Not connected to Internet");
            return false;
        }
        mAdManager.post(new java.lang.Runnable() {
            @Override
            public void run() {
                mAdManager.loadAds(placements);
            }
        });
        return true;
    }

    public boolean loadProviders(){

        if(!TafadUtil.isOnline(mContext)) {
            LogHelper.log(TAG, "loadAds Not connected to Internet");
            return false;
        }
        mAdManager.post(new java.lang.Runnable() {
            @Override
            public void run() {
                mAdManager.loadProviders();
            }
        });
        return true;
    }

    public AdsManager manager() {
        return mAdManager;
    }

    public void notifyAdImpression(String adKey) {
        // Does nothing before setup or when the manager knows no ad with this key; otherwise the
        // event goes to the provider that served the ad.
        if(!mIsSetup) return;

        AdResource resource = mAdManager.findAd(adKey);
        if(resource != null) {
            AdProvider provider = mAdManager.getProvider(resource.getProviderKey());
            provider.notifyAdImpression(resource);
        }
    }

    public void notifyAdClick(String adKey) {
        if(!mIsSetup) return;

        AdResource resource = mAdManager.findAd(adKey);
        if(resource != null) {
            AdProvider provider = mAdManager.getProvider(resource.getProviderKey());
            provider.notifyAdClick(resource);
        }
    }

    /**
     * Listener calls are passed to mAdManager.post rather than made directly on the caller's
     * stack.
     */
    protected void notifyAdsReady(List<AdResource> ads){
        LogHelper.log(TAG, "notifyAdsReady");
        mAdManager.post(new Runnable() {
            @Override
            public void run() {
                for (AdsClient.Listener listener : mListeners){
                    listener.onAdsReady(ads);
                }
            }
        });
    }

    protected void notifyClientReady(){
        LogHelper.log(TAG, "notifyClientReady");
        mAdManager.post(new Runnable() {
            @Override
            public void run() {
                for (AdsClient.Listener listener : mListeners){
                    listener.onClientReady();
                }
            }
        });
    }

    /**
     * Returns at once if called twice or before setup, because mIsSetup is then false. Flags,
     * listeners and queued handler work are reset, and a later setup builds a new manager.
     */
    public void release() {
        if (!mIsSetup) return;
        mIsSetup = false;

        mActivityPtr = null;
        mUiHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mIsReady = false;
        mAdsReady = false;

        if(mAdManager != null ){
            mAdManager.release();
        }
    }

    public void removeListener(AdsClient.Listener listener) {
        mListeners.remove(listener);
    }

    public AdResource requestAd() {
        return mAdManager.getNextAd();
    }

    public List<AdResource> requestAds(int resultCount) {
        return mAdManager.getNextAds(resultCount);
    }

    public void setIgnoreValidation(boolean bIgnore){
        mAdManager.setIgnoreValidation(bIgnore);
        // The toast appears only when validation is being switched off.
        if(bIgnore)
            MsgHelper.toastLong(mContext, "Ads validation ignored");
    }


    /**
     * Bridges manager events to this client's state; both ready callbacks defer their work through
     * mAdManager.post.
     */
    AdsManager.Listener mAdManagerListener = new AdsManager.Listener() {
        @Override
        public void onAdsReady(List<AdResource> ads) {
            // The approved list is only logged here; listeners receive the full list the manager
            // passed in.
            List<AdResource> approvedAds = mAdManager.getApprovedAds();
            for(AdResource resource : approvedAds) {
                LogHelper.log(TAG, "approved ad  " + resource.toString());
            }

            mAdsReady = true;
            mAdManager.post(new Runnable() {
                @Override
                public void run() {
                        notifyAdsReady(ads);

                }
            });
        }

        @Override
        public void onEnabledProvidersReceived(List<AdProviderResource> enabledProviders) {
            mAdManager.post(new Runnable() {
                @Override
                public void run() {

                    List<AdProvider> adProviders = new ArrayList<>();
                    // A null list means the factory's default set is used. A non-null list, even
                    // an empty one, creates only the listed keys, and keys for which the factory
                    // returns null are skipped.
                    if(enabledProviders != null ) {
                        for (AdProviderResource  resource: enabledProviders) {
                            AdProvider adProvider = mAdProviderFactory.createAdProvider(resource.getKey());
                            if(adProvider != null) adProviders.add(adProvider);
                        }
                    } else {
                        adProviders = mAdProviderFactory.createAdProviders();
                    }


                    for (AdProvider adProvider : adProviders) {
                        mAdManager.addAdProvider(adProvider);
                    }

                    // The client is marked ready even if no provider could be created.
                    mIsReady = true;

                    notifyClientReady();
                }
            });
        }

        @Override
        public void onError(int  errorCode) {
            LogHelper.log(TAG, "onError " + errorCode);

        }
    };


}
