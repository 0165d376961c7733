/*
 * Base adapter for one ad source: it keeps the provider key, ads, priority, ad metadata and
 * listeners, while loading, rendering and click or impression reporting are left as empty hooks.
 * setup() creates a main-thread handler and a background HandlerThread, and sets the flag that
 * notifyAdsLoaded checks before posting listener callbacks to that thread. Before setup, or after
 * release() clears listeners, stops the thread and resets the flags, loaded events are dropped.
 * The activity is held weakly, and the application context is kept for longer-lived work.
 */
package com.privenex.tafad.providers;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafad.TafadUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.meta.AdMeta;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdProvider {

    public static String TAG = AdProvider.class.getSimpleName();

    public static String PARAM_APP_ID = "appId";
    /**
     * Picks the field that generateAdKey hashes: PACKAGENAME uses the target URL, ICON the icon
     * URL.
     */
    public static  interface IdType{
         int PACKAGENAME = 1 ;
         int ICON = 2;
    }


    public static  interface RenderMode{
        int NONE = 1 ;
        int CUSTOM = 2;
    }


    /**
     * Groups the views of one ad slot that renderView fills and releaseView releases.
     */
    public static class AdViewHolder {
        public View adView;
        public TextView bodyView;
        public TextView headlineView;
        public ImageView iconView;
        public View callToActionView;

        public View storeView;
        public View starRatingView;
    }



    public boolean supportsAppAds(){
        return false;
    }

    public interface AdProviderListener{
        void onAdsLoaded(AdProvider provider);
    }

    protected WeakArrayList<AdProviderListener> mListeners;

    protected int    mRequestedAdsCount = 10;
    protected boolean mAdsLoaded;
    protected boolean mTestEnabled;
    protected List<AdResource>  mAdList;

    protected String mKey;
    protected boolean mIsLoading = false;


    protected Context mContext;
    /**
     * Weak, so getActivity() returns null once the activity has been garbage collected.
     */
    protected WeakReference<AppCompatActivity> mActivityPtr;
    protected HandlerThread mBackgroundThread;
    protected Handler mBackgroundHandler;
    protected Handler mUiHandler;
    protected boolean mIsSetup;

    protected int mPriority;
    protected AdMeta mAdMeta;

    protected List<String> mAllowedCategories;


    public int getRenderMode(){
        return RenderMode.NONE;
    }
    public int getIdType(){
        return  IdType.PACKAGENAME;
    }

    /**
     * init() calls the overridable createAdMeta() during construction, before any subclass field
     * initializers have run.
     */
    public AdProvider(AppCompatActivity activity, String key,  Map<String,String> params) {
        mActivityPtr = new WeakReference(activity);
        mContext = activity.getApplicationContext();
        mKey = key;

        init();
    }

    private void init(){
        mListeners = new WeakArrayList();
        mAdList = new ArrayList<>();
        mAllowedCategories = new ArrayList<>();
        mIsSetup =false;
        mTestEnabled = false;
        mAdsLoaded = false;
        mPriority = 1;
        mAdMeta = createAdMeta();
    }

    private void startBackgroundThread() {
        // Stops any previous thread first, so calling setup again leaves one running thread.
        if(mBackgroundThread != null){
            stopBackgroundThread();
        }

        mBackgroundThread = new HandlerThread("Module Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if(mBackgroundHandler != null){
            // quitSafely, on API 18 and later, still runs messages already due; quit drops every
            // pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mBackgroundThread.quitSafely();
            }else{
                mBackgroundThread.quit();
            }
            try {
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (Exception e) {
                LogHelper.logx(e);
            }

        }
    }

    public void addListener(AdProviderListener listener){
        mListeners.addUnique(listener);
    }

    public boolean areAdsLoaded(){
        return mAdsLoaded;
    }

    protected AdMeta createAdMeta(){
        return new AdMeta();
    }

    // overriden by providers to put their implementation
    protected String createUrlFromPackage(String adPackage){
        return  "http://play.google.com/store/apps/details?id="
                +adPackage;
    }

    // overriden by providers to put their implementation
    public void enableTest(boolean enable){
        mTestEnabled = enable;
    }

    /**
     * Concatenates "1", the provider key, the id type, the ad type and a URL, then hashes the
     * result with MD5, e.g. key "p", id type 1, type 3, URL "u" gives "1p13u" before hashing.
     */
    protected String generateAdKey(AdResource ad){
        String adKey = "";
        if(getIdType() == IdType.PACKAGENAME){
            adKey = "1" +ad.getProviderKey()+getIdType()+ ad.getType() + ad.getTargetUrl();
        }else{
            adKey = "1" +ad.getProviderKey()+getIdType()+ ad.getType() + ad.getIconUrl();
        }
        adKey = TafadUtil.md5(adKey);
        return adKey;

    }

    protected AppCompatActivity getActivity(){
        return mActivityPtr.get();
    }
    public AdMeta getAdMeta(){
        return mAdMeta;
    }
    public List<AdResource> getAds(){
        return  mAdList;
    }
    public String getKey(){
        return mKey;
    }

    public int getPriority() {
        return mPriority;
    }

    public boolean isSetup(){
        return  mIsSetup;
    }

    public void loadAds(String section) {

    }

    public void notifyAdClick(AdResource ad){
        if (! isSetup()) return;

    }

    public void notifyAdImpression(AdResource ad){

    }

    // Posts the loaded event to all listeners on the background thread.
    protected void notifyAdsLoaded(){
        // Without setup there is no background handler, so the loading flag is cleared and the
        // event is dropped rather than posted.
        if (! isSetup()){
            mIsLoading = false;
            return;
        }

        LogHelper.log(TAG, "notifyAdsLoaded");

        // Listeners are called off the main thread; one that touches views must switch threads
        // itself.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                for(AdProviderListener listener: mListeners){
                    listener.onAdsLoaded(AdProvider.this);
                }
            }
        });

    }

    public void release(){
        // Clearing listeners first means a callback still queued on the background thread finds no
        // one to call.
        mListeners.clear();
        stopBackgroundThread();
        mIsLoading = false;
        mIsSetup   = false;
        mTestEnabled  = false;
    }

    public void releaseView(AdViewHolder holder){
    }

    public void removeListener(AdProviderListener listener){
        mListeners.remove(listener);
    }

    public void renderView(AdResource ad, AdViewHolder holder){
    }

    public void setKey(String key){
        mKey = key;
    }
    public void setPriority(int priority) {
        mPriority = priority;
    }
    public void setRequestedAdsCount(int requestedAdsCount){
        mRequestedAdsCount = requestedAdsCount;
    }

    public void setup(){
        // Must run before notifyAdsLoaded can deliver anything.
        mUiHandler = new Handler(Looper.getMainLooper());

        startBackgroundThread();

        mIsSetup = true;
    }
}
