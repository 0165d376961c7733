/*
 * Coordinates loading ads from registered providers, getting them approved, and handing approved
 * ads out in provider-priority order. After setup starts a background thread and the ad server,
 * loadAds asks each provider to load. The provider listener collects the results and, once every
 * provider has reported, either approves them directly or passes them through validateAds and
 * processApprovals, which consult the repo and the server. Approved ads go into an AdsPool that
 * sorts and serves them, while listeners are notified on the background thread. The thread and
 * handlers are static, so every instance shares them.
 */
package com.privenex.tafad.ads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.providers.AdProvider;
import com.privenex.tafad.server.AdServer;
import com.privenex.tafad.server.SettingsRessource;
import com.privenex.tafad.settings.AdProviderResource;
import com.privenex.tafad.settings.SettingsManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager {

    public static String TAG = "AdsManager";
    public static int ERROR_PROVIDERS_LOADING_FAILED = 1;
    /**
     * Codes passed to Listener.onError through notifyError.
     */
    public static int ERROR_ADS_VALIDATION_FAILED = 2;



    /**
     * Threading vars
     */
    protected static Handler mBackgroundHandler;
    /**
     * Created in setup on the main looper; because it is static, a later setup replaces it for
     * every instance.
     */
    protected static Handler mUiHandler;
    /**
     * One thread shared by all managers: setup on any instance stops and replaces the thread
     * another instance started.
     */
    protected  static HandlerThread mBackgroundThread;


    /**
     * States recorded in mState as the load, validate and approve steps progress.
     */
    static  int STATE_IDLE =0;
    static  int STATE_READY =1;
    static  int STATE_LOADING_PROVIDERS =2;
    static  int STATE_LOADING_ADS =3;
    static  int STATE_VALIDATING_ADS =4;

    /**
     * State and navigation vars
     */
    private int mState;

    /**
     * Listener which allows us to be notified of events.
     */
    protected WeakArrayList<Listener> mListeners;

    /**
     * When true, loaded ads skip server validation and go straight to the pool.
     */
    private boolean mIgnoreValidation;

    /**
     * Checked by most entry points and callbacks; it is false before setup and after release,
     * which makes late callbacks and posted tasks do nothing.
     */
    private boolean mIsSetup = false;
    private Map<String, AdProvider> mAdProviders;
    /**
     * Per-provider ads from the current load round; comparing its size with mAdProviders decides
     * when every provider has reported.
     */
    private Map<String, List<AdResource>> mGroupedLoadedAds;
    /**
     * All ads loaded in the current round, across providers.
     */
    private List<AdResource> mLoadedAds;



    /**
     * Activity that owns this manager
     */
    protected WeakReference<AppCompatActivity> mActivityPtr;



    private AdsPool mAdsPool;

    private Context mContext;

    private Repo mRepo;

    private AdServer mAdServer;

    private SettingsManager mSettingsManager;

    public interface Listener{
        public void onError(int error);
        public void onAdsReady(List<AdResource> ads);
        public void onEnabledProvidersReceived(List<AdProviderResource> providers);
    }

    /**
     * Holds the activity only weakly and keeps its application context; setup must still be called
     * before loads or notifications do anything.
     */
    public AdsManager(AppCompatActivity activity){
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mListeners = new WeakArrayList<>();
        mAdProviders = new ConcurrentHashMap<>();
        mGroupedLoadedAds = new ConcurrentHashMap<>();
        mLoadedAds = new CopyOnWriteArrayList<>();
        mAdsPool = new AdsPool();

        mSettingsManager = new SettingsManager(mContext);
        mRepo= new Repo(mContext);


        mIsSetup = false;
        mIgnoreValidation = false;

        mState = STATE_IDLE;

    }


    private void processSettings(SettingsRessource settings){
    }


    /**
     * Searches every ad held by the pool by key, returning null when none matches.
     */
    public AdResource findAd(String key){

        for(AdResource ad : mAdsPool.getAds()){
            if(ad.getKey().equals(key))
                return ad;
        }
        return null;
    }

    public void setIgnoreValidation(boolean ignore){
        mIgnoreValidation = ignore;
    }

    public List<AdResource> getApprovedAds(){
        return mAdsPool.getSortedAds();
    }

    public List<AdResource> getLoadedAds(){
        return mLoadedAds;
    }

    public List<AdResource> getLoadedAds(String providerKey){
        // A provider with no ads in the current round gets a new empty list rather than null.
        if(mGroupedLoadedAds.containsKey(providerKey))
            return  mGroupedLoadedAds.get(providerKey);
        return new CopyOnWriteArrayList<>();
    }

    private synchronized void startBackgroundThread(){
        // A thread left from an earlier setup is stopped first, so only one background thread runs
        // at a time.
        if (mBackgroundThread != null) stopBackgroundThread();

        mBackgroundThread = new HandlerThread("Module Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private synchronized void stopBackgroundThread(){
        if(mBackgroundHandler == null)
            return;

        // quitSafely lets messages that are already due run before the looper ends; older
        // platforms only have quit, which drops pending messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            mBackgroundThread.quitSafely();
        }
        else{
            mBackgroundThread.quit();
        }
        try {
            // With both cleared, the notify methods and post return early until the next setup.
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public boolean areAdsAvailable(){
        return mAdsPool.getSortedAds().size() > 0;
    }



    public synchronized void setup(AdServer server){
        // The thread starts before the server, so it exists even if server setup throws; in that
        // case mIsSetup stays false and later calls are ignored.
        startBackgroundThread();
        mUiHandler = new Handler(Looper.getMainLooper());

        try {
            mAdServer = server;
            mAdServer.setup();

            mState = STATE_READY;

            mIsSetup = true;
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Adds the approved ads to the pool and notifies the listeners.
     */
    private void onAdsApproved(List<AdResource> ads){
        // The pool skips ads whose key it already holds for the same provider, so approving the
        // same ads again does not duplicate them; sorting then orders them by provider priority.
        LogHelper.log(TAG, "onAdsApproved  " + ads.size());
        try {
            for (AdResource ad : ads) {
                mAdsPool.addAd(ad);
            }
            mAdsPool.sortAds();
            notifyAdsReady();
            updateState(STATE_READY);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    private void updateState(int state){
        mState = state;
    }

    /**
     * Asks the repo which ads still need server approval; only that selection is sent to the
     * server.
     */
    private synchronized void validateAds(List<AdResource> ads){
        try {
            if (!mIsSetup)
                return;

            List<AdSelectionResource> selection = mRepo.getSelectionForApproval(ads);
            // An empty selection needs no server call, so the repo's approved subset is published
            // directly.
            if (selection.size() == 0) {
                onAdsApproved(mRepo.getApprovedAds(ads));
            } else {

                // When only some ads need checking, the approved ones are published now rather
                // than after the server answers; with 10 loaded ads and 3 selected, the others are
                // shown first.
                if (selection.size() < ads.size()) {
                    onAdsApproved(mRepo.getApprovedAds(ads));
                }
                mAdServer.validateAds(selection, new AdServer.ServerCallback<List<ApprovalResource>>() {
                    @Override
                    public void onResult(boolean result, List<ApprovalResource> approvals) {
                        // The callback can arrive after release, so it re-checks setup before
                        // touching the repo or pool.
                        if (!mIsSetup)
                            return;

                        if (result) {
                            processApprovals(ads, selection, approvals);
                        } else {
                            // On server failure each selected key gets a PENDING approval, which
                            // goes through the same processApprovals path before listeners get the
                            // validation error.
                            List<ApprovalResource> blockedApprovals = new CopyOnWriteArrayList<>();
                            ApprovalResource approval;
                            for(int i=0; i < selection.size(); i++){
                                approval = new ApprovalResource(selection.get(i).getKey(), ApprovalResource.Status.PENDING);
                                blockedApprovals.add(approval);
                            }

                            processApprovals(ads, selection, blockedApprovals);
                            notifyError(ERROR_ADS_VALIDATION_FAILED);
                        }
                    }
                });
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }



    /**
     * Stores the approvals in the repo, publishes the repo's approved subset of all loaded ads,
     * and registers again the selected ads that the answer left out.
     */
    private synchronized void processApprovals(List<AdResource> ads, List<AdSelectionResource> selection, List<ApprovalResource> approvals){
        try {
            if(!mIsSetup)
                return;

            LogHelper.log(TAG, "processApprovals " + approvals.size());

            List<AdResource> approvedAds = new CopyOnWriteArrayList<>();
            List<AdResource> notIncludedAds = new CopyOnWriteArrayList<>();
            // Maps key to loaded ad so selection entries, matched by key, can be turned back into
            // AdResource objects.
            Map<String, AdResource> selectedMap = new ConcurrentHashMap<>();


            // get included map
            for(AdResource ad : ads){
                selectedMap.put(ad.getKey(), ad);
            }

            // if there is one ad wasn't included then we request his status.
            boolean markedApproved;
            // A selected ad with no approval of the same key counts as not included: selecting A,
            // B and C and getting approvals for A and C leaves B to register.
            for(AdSelectionResource ad : selection){
                markedApproved = false;
                for (ApprovalResource approval : approvals) {
                    if(approval.getKey().equals(ad.getKey())){
                        markedApproved = true;
                        break;
                    }
                }

                if(!markedApproved)
                    notIncludedAds.add(selectedMap.get(ad.getKey()));

            }

            mRepo.updateApprovals(approvals);
            approvedAds = mRepo.getApprovedAds(ads);

            //add approvals to this any way
            //then make a second request for the not included ads
            onAdsApproved(approvedAds);

            // Registration gets a null callback, so its outcome does not feed into this round.
            if(notIncludedAds.size() > 0)
                mAdServer.registerAds(notIncludedAds,null);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Runs once per provider report; each report replaces that provider's entry in the grouped map
     * and appends its ads to the flat list.
     */
    AdProvider.AdProviderListener mAdProviderListener = new AdProvider.AdProviderListener() {

        @Override
        public void onAdsLoaded(AdProvider provider) {
            if(!mIsSetup)
                return;
            LogHelper.log(TAG, "onAdsLoaded");

            mLoadedAds.addAll(provider.getAds());
            mGroupedLoadedAds.put(provider.getKey(),provider.getAds());

            // Wait until every provider has reported its ads.
            if(mGroupedLoadedAds.size() == mAdProviders.size()){
                // With 3 providers, this runs only when the third distinct provider reports, and
                // the combined list of all their ads is approved or validated.
                List<AdResource> ads = getLoadedAds();
                if(mIgnoreValidation){
                    onAdsApproved(ads);
                } else{
                    validateAds(ads);
                }
            }
        }
    };

    /**
     * Registers the provider with both this manager and the pool, so the pool can use its priority
     * when sorting; setup runs only on providers not yet set up.
     */
    public void addAdProvider(AdProvider provider) {
        mAdProviders.put(provider.getKey(), provider);
        mAdsPool.addProvider(provider);

        if(!provider.isSetup()){
            provider.setup();
        }
        provider.addListener(mAdProviderListener);
    }

    /**
     * The provider stays registered in the pool, so its pooled ads and priority remain until
     * release resets the pool.
     */
    public void removeAdProvider(AdProvider provider) {

        provider.removeListener(mAdProviderListener);
        mAdProviders.remove(provider.getKey());
    }

    public AdServer getServer(){
        return mAdServer;
    }

    public AdProvider getProvider(String providerKey){
        return mAdProviders.get(providerKey);
    }

    public List<AdProvider> getProviders(){
        // Returns a copy, so callers can iterate or change it without affecting the registered
        // providers.
        return new CopyOnWriteArrayList<>(mAdProviders.values());
    }

    public int getProvidersCount(){
        return mAdProviders.size();
    }


    /**
     * Rotates through the sorted ads, wrapping to the first after the last; null when none are
     * approved.
     */
    public AdResource getNextAd(){
        return mAdsPool.getNextAd();
    }

    /**
     * Returns at most as many ads as are sorted, continuing the same rotation as getNextAd.
     */
    public List<AdResource> getNextAds(int count){
        return mAdsPool.getNextAds(count);
    }

    public void addListener(Listener listener) {
        mListeners.addUnique(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public synchronized void loadProviders(){
        try{
            if(!mIsSetup)
                return;

            updateState(STATE_LOADING_PROVIDERS);

            // Listeners receive null rather than a provider list, and the state returns to READY
            // at once.
            notifyOnEnabledProvidersReceived(null);

            updateState(STATE_READY);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * tags maps a provider key to that provider's tag; a null map throws inside the try, which is
     * logged and leaves providers unloaded.
     */
    public synchronized void loadAds(Map<String,String> tags){
        try {
            if (!mIsSetup)
                return;

            updateState(STATE_LOADING_ADS);
            LogHelper.log(TAG, "loadAds ");

            // With no providers nothing will report, so listeners are told right away with the
            // current pool contents.
            if(mAdProviders.size() == 0) {
                updateState(STATE_READY);
                notifyAdsReady();
            }

            // Clearing before the loop restarts the count the provider listener compares with the
            // provider total.
            mGroupedLoadedAds.clear();
            mLoadedAds.clear();
            for (AdProvider provider : mAdProviders.values()) {
                LogHelper.log(TAG, "loadAds from provider " + provider.getKey());
                provider.loadAds(tags.get(provider.getKey()));
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    protected synchronized void notifyAdsReady() {
        LogHelper.log(TAG, "notifyAdsReady");
        if(!mIsSetup)
            return;

        if (mBackgroundHandler == null) return;
        // Listeners run on the background thread and read the pool when the task runs, not when it
        // is posted.
        mBackgroundHandler.post(new Runnable() {
            public void run() {
                // Checked again because release may run between posting and running.
                if(!mIsSetup)
                    return;

                for (Listener listener : mListeners) listener.onAdsReady(mAdsPool.getSortedAds());
            }
        });
    }


    protected synchronized void notifyError(final int error) {
        if(!mIsSetup)
            return;
        if (mBackgroundHandler == null) return;

        mBackgroundHandler.post(new Runnable() {
            public void run() {
                if(!mIsSetup)
                    return;

                for (Listener listener : mListeners) listener.onError(error);
            }
        });

        // The state is reset at once, although listeners hear of the error later on the background
        // thread.
        updateState(STATE_READY);
    }

    protected synchronized void notifyOnEnabledProvidersReceived(final List<AdProviderResource> providers) {
        LogHelper.log(TAG, "notifyOnEnabledProvidersReceived");

        if(!mIsSetup)
            return;
        if (mBackgroundHandler == null) return;

        mBackgroundHandler.post(new Runnable() {
            public void run() {
                if(!mIsSetup)
                    return;
                for (Listener listener : mListeners) listener.onEnabledProvidersReceived(providers);
            }
        });
    }


    /**
     * Tasks posted before setup or after release are dropped without notice.
     */
    public synchronized void post(Runnable task){
        if(!mIsSetup)
            return;
        if (mBackgroundHandler == null) return;
        mBackgroundHandler.post(task);
    }

    public synchronized void release(){
        // Setup is turned off first so callbacks and queued tasks that run during teardown return
        // early.
        mIsSetup = false;
        mState = STATE_IDLE;

        try {
            for (AdProvider provider : mAdProviders.values()) {
                provider.release();
            }

            if(mAdServer!=null)
                mAdServer.release();
            mAdServer=null;


            mAdProviders.clear();
            mAdsPool.reset();

            mGroupedLoadedAds.clear();
            mLoadedAds.clear();

        }catch (Exception e){
            LogHelper.logx(e);
        }
        // Stopped after the providers and server are released; since the thread is static, this
        // also stops it for any other manager instance.
        stopBackgroundThread();

        // Cleared after the thread stops, so a new setup starts with no listeners.
        mListeners.clear();
    }


    /**
     * Both timeouts are forwarded to the settings manager.
     */
    public void setSettingsCacheTimeout(long timeout){
        mSettingsManager.setSettingsCacheTime(timeout);
    }

    public void setAdsCacheTimeout(long timeout){
        mSettingsManager.setAdsCacheTimeout(timeout);
    }


}
