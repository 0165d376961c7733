/*
 * Keeps the service-side preferences in the store named by SHARED_PREFERENCES_NAME through
 * BasePreferences: one first-time flag, one test string, and three per-package boolean maps keyed
 * by package name (essential process, secured app, unclosable app). A single shared instance is
 * created lazily by getInstance with the App context, or earlier by load with a caller's context.
 * getInstance also runs migrate the first time it sees an instance that has not been marked.
 */
package com.privenex.killalm.logic;

import android.content.Context;

import com.privenex.killalm.App;
import com.privenex.tafpref.BasePreferences;

public class ServerSettings extends BasePreferences {


    public static String TAG = ServerSettings.class.getSimpleName();

    static public String SHARED_PREFERENCES_NAME = "serverPrefs2";


    static public String KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS = "prefFirstTimeClosingSystemApps";
    static public String KEY_PREF_TEST = "prefTest";
    static public String KEY_PREF_IS_ESSENTIAL_PROCESS = "prefIsEssentialProcess";
    static public String KEY_PREF_IS_SECURED_APP = "prefSecuredApp";
    static public String KEY_PREF_IS_UNCLOSABLE_APP = "prefUnclosableApp";



    /**
     * Set by migrate. getInstance calls migrate on each access until this is true, so the
     * migration step runs once per instance.
     */
    boolean mMigrated= false;

    @Override
    public String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    private static  ServerSettings sInstance;
    public  ServerSettings(Context context){
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. If load already
     * created the instance, it is reused as it is and the App context is not used.
     */
    public static synchronized ServerSettings getInstance(){
        if (sInstance == null) {
            sInstance = new ServerSettings(App.getContext());
        }

        if(!sInstance.mMigrated) {
            sInstance.migrate();
        }

        return sInstance;
    }

    /**
     * Only creates the instance. It does not run migrate, and it ignores the given context when an
     * instance already exists.
     */
    public static synchronized void load (Context context){
        if (sInstance == null) {
            sInstance = new ServerSettings(context);
        }
    }



    public void migrate(){
        // Only marks the instance as migrated; no stored value is read or changed.
        mMigrated = true;
    }

    public void loadDefaultPrefs(){
        setFirstTimeClosingSystemApps(true);
    }

    public void setFirstTimeClosingSystemApps(boolean value){
        put(KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS, value);
    }

    public boolean getFirstTimeClosingSystemApps(){
        // Returns false when the key has never been written; loadDefaultPrefs writes true.
        return getBoolean(KEY_PREF_FIRST_TIME_CLOSING_SYSTEM_APPS, false);
    }


    public void setTest(String value){

        put(KEY_PREF_TEST, value);
    }

    public String getTest(){

        return  getString(KEY_PREF_TEST, "");
    }

    public void setEssentialProcess(String key,boolean value){
        // This entry is written with putAsync, while the secured and unclosable setters use put.
        putAsync(KEY_PREF_IS_ESSENTIAL_PROCESS, key, value);
    }

    public boolean isEssentialProcess(String key){
        return getBoolean(KEY_PREF_IS_ESSENTIAL_PROCESS, key, false);
    }

    public boolean findProcess(String key){

        // Reports whether any decision is stored for the package, whatever its value. This lets
        // SystemUtil tell a stored false apart from a package that has never been checked.
        return  contains(KEY_PREF_IS_ESSENTIAL_PROCESS, key);
    }


    public void setSecuredApp(String key, boolean value){
        put(KEY_PREF_IS_SECURED_APP, key, value);
    }

    public boolean isSecuredApp(String key){

        return getBoolean(KEY_PREF_IS_SECURED_APP, key, false);
    }

    public void setUnclosableApp(String key, boolean value){
        put(KEY_PREF_IS_UNCLOSABLE_APP, key, value);
    }

    public boolean isUnclosableApp(String key){
        return getBoolean(KEY_PREF_IS_UNCLOSABLE_APP, key, false);
    }
}
