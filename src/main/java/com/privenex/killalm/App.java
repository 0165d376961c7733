package com.privenex.killalm;

import android.app.Application;
import android.content.Context;

import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.uitasks.AppContextHolder;

import java.lang.ref.WeakReference;

import state.StateHolder;

public class App extends Application {
    public static String TAG = "App";

    private static Context sContext;
    private static boolean sPro;
    private static boolean sFirstTime;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        AppContextHolder.context = sContext;
        StateHolder.contextRef = new WeakReference(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static DbHelper getDbHelper() {
        return DbHelper.i();
    }

    public static Context getLocalizedContext() {
        return getLocalizedContext(sContext);
    }

    public static Context getLocalizedContext(Context context) {
        return LocaleContextWrapper.wrapWithLocale(context, settings().getLanguage());
    }

    public static boolean isPro() {
        return sPro;
    }

    public static void setPro(boolean pro) {
        sPro = pro;
    }

    public static void setFirstTime(boolean firstTime) {
        sFirstTime = firstTime;
    }
}
