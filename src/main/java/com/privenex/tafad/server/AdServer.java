/*
 * Front door for talking to the ad server: it owns one HttpClient shared by the settings,
 * approvals and ads controllers and gates their calls on a setup flag. setup() must run before
 * registerAds or validateAds, which post their requests onto a background HandlerThread and return
 * without doing anything while not set up. release() clears the flag and stops that thread. Each
 * reply is checked against the flag again under mSetupLock, so replies arriving after release are
 * dropped instead of reaching the caller.
 */
package com.privenex.tafad.server;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.ads.AdSelectionResource;
import com.privenex.tafad.ads.ApprovalResource;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;

public class AdServer {

    public static String TAG = "AdServer";
    public static String API_URL = "https://api.promo-server.example/api/v1";


    /**
     * Static, so these handlers and the thread are shared by every AdServer instance; setup or
     * release on one affects the others.
     */
    protected static Handler mUiHandler;
    protected static Handler mBackgroundHandler;
    protected static HandlerThread mBackgroundThread;

    /**
     * After construction it is read and written only under mSetupLock; false until setup() and
     * again after release().
     */
    protected Boolean mIsSetup;
    private final Object mSetupLock = new Object();
    private SettingsController mSettingsController;
    private ApprovalsController mApprovalsController;
    private AdController mAdsController;
    private HttpClient mHttpClient;

    protected Context mContext;
    public interface ServerCallback<T> {
         void onResult(boolean result, T response);
    }

    public AdServer(Context context, String serverApiKey) {
        mContext = context;

        mIsSetup = new Boolean(false);
        mHttpClient = new HttpClient(context, serverApiKey);
        mSettingsController = new SettingsController(context, mHttpClient);
        mApprovalsController = new ApprovalsController(context, mHttpClient);
        mAdsController = new AdController(context, mHttpClient);

    }

    /**
     * Stops any previous thread first, so calling setup twice leaves a single background looper.
     */
    private void startBackgroundThread() {
        if (mBackgroundThread != null) {
            stopBackgroundThread();
        }
        mBackgroundThread = new HandlerThread("Module Thread");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    /**
     * Returns early when no handler exists, so a second call does nothing; quitSafely (API 18+)
     * lets messages already due run before the looper ends, while quit drops them.
     */
    private void stopBackgroundThread() {
        if (mBackgroundHandler == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBackgroundThread.quitSafely();
        } else {
            mBackgroundThread.quit();
        }
        try {
            mBackgroundThread = null;
            mBackgroundHandler = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * This request starts at once on the calling thread, with no setup check beforehand; the flag
     * is only consulted when the reply arrives, and if not set up then cb is never called.
     */
    public void getSettings(final ServerCallback<SettingsRessource> cb) {
        mSettingsController.getSettings(new HttpClient.RequestCallback<SettingsRessource>() {
            @Override
            public void onResult(boolean result, SettingsRessource response) {
                synchronized (mSetupLock){
                    if (!mIsSetup){
                        LogHelper.log(TAG, "not setup");
                        return;
                    }
                }
                LogHelper.log(TAG, "getEnabledProviders getSettings ");
                LogHelper.log(TAG, "result  " + result);
                if (result)
                    LogHelper.log(TAG, "data " + response.toString());
                if (cb!= null)
                    cb.onResult(result, response);
            }
        });
    }

    /**
     * Returns without calling cb when not set up; otherwise the upload runs on the background
     * thread and cb gets the server's error strings.
     */
    public void registerAds(final List<AdResource> ads, final ServerCallback<List<String >> cb){
        LogHelper.log(TAG, "validateAds ads " + ads.size());
        synchronized (mSetupLock){
            if (!mIsSetup){
                LogHelper.log(TAG, "not setup");
                return;
            }
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                mAdsController.addAds(ads, new HttpClient.RequestCallback<List<String>>() {
                    @Override
                    public void onResult(boolean result, List<String> response) {
                        synchronized (mSetupLock){
                            if (!mIsSetup){
                                LogHelper.log(TAG, "not setup");
                                return;
                            }
                        }
                        if (cb != null)
                            cb.onResult(result, response);
                    }
                });
            }
        };
        // If the background thread is gone the task is discarded and cb is never called.
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(task);
        }
    }

    /**
     * Clearing the flag under the lock makes any reply still in flight drop itself; pending UI and
     * background messages are then removed. Expects setup() to have run, since mUiHandler is only
     * created there.
     */
    public synchronized void release() {
        synchronized (mSetupLock){
            mIsSetup = false;
            mUiHandler.removeCallbacksAndMessages(null);
            stopBackgroundThread();
        }
    }

    public synchronized void  setup() {
        synchronized (mSetupLock){
            // Bound to the main looper whatever thread calls setup.
            mUiHandler = new Handler(Looper.getMainLooper());
            startBackgroundThread();
            // Set last, so the thread and handlers exist before any request sees the flag as true.
            mIsSetup=true;
        }
    }

    /**
     * Same flow as registerAds, but asks the approvals endpoint about each selected ad and hands
     * back ApprovalResource entries.
     */
    public void validateAds(final List<AdSelectionResource> ads, final ServerCallback<List<ApprovalResource>> cb) {
        LogHelper.log(TAG, "validateAds ads " + ads.size());
        synchronized (mSetupLock){
            if (!mIsSetup){
                LogHelper.log(TAG, "not setup");
                return;
            }
        }

        Runnable task = new Runnable() {
            @Override
            public void run() {
                mApprovalsController.getApprovals(ads, new HttpClient.RequestCallback<List<ApprovalResource>>() {
                    @Override
                    public void onResult(boolean result, List<ApprovalResource> response) {
                        synchronized (mSetupLock){
                            if (!mIsSetup){
                                LogHelper.log(TAG, "not setup");
                                return;
                            }
                        }
                        if (cb != null)
                            cb.onResult(result, response);
                    }
                });
            }
        };
        if (mBackgroundHandler != null) {
            mBackgroundHandler.post(task);
        }
    }

}
