/*
 * Reads the running system apps from SystemUtil on a background thread, sorts them with
 * Util.sortAppsAlpha, and passes the list to the listener on the UI thread. Unlike
 * ReadLaunchedAppsTask, it applies no settings, exception or custom-list filtering.
 */
package com.privenex.killalm.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.killalm.App;
import com.privenex.killalm.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedSystemAppsTask extends AsyncTask<Void, Void, List<String>>{


    Handler mHandler;
    Listener mListener;
    int mAppCount = 0;

    public interface Listener{
        public void onReadLaunchedAppsCompleted(List<String> appList);
    }

    public ReadLaunchedSystemAppsTask(Handler handler) {
        mHandler = handler;
    }

    @Override
    public List<String> doInBackground(Void... params) {

        if(mHandler==null){
            Looper looper = Looper.getMainLooper();
            mHandler = new Handler(looper);
        }

        List<String> appsMixed = new ArrayList<>();
        List<String> exceptionApps = new ArrayList();

        appsMixed.addAll(Util.sortAppsAlpha(SystemUtil.getRunningSystemApps(App.getContext())));

        mAppCount =  appsMixed.size();

        return appsMixed;
    }


    /**
     * The result is discarded if setListener was not called before the task finished.
     */
    @Override
    public void onPostExecute(List<String> appList) {
        if (mListener != null) {
            mListener.onReadLaunchedAppsCompleted(appList);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

}
