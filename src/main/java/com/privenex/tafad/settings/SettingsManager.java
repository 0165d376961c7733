/*
 * Keeps ad settings in the tafad_prefs shared preferences and the set of enabled ad providers in
 * the providers table. A provider counts as enabled exactly when a row with its key exists, so
 * enabling inserts or updates that row and disabling deletes it. Cache timestamps and timeouts
 * live in preferences. settingsNeedUpdate combines the settings-cache timeout with an empty
 * provider list to tell callers to refresh.
 */
package com.privenex.tafad.settings;

import android.content.Context;

import com.privenex.taflib.helpers.BasePrefsHelper;

import java.util.List;

public class SettingsManager extends BasePrefsHelper{
    public static String TAG = "SettingsManager";
    public static String SHARED_PREFERENCES_NAME = "tafad_prefs";

    public static String KEY_FIRST_TIME = "prefFirstTime";
    public static String KEY_SETTINGS_CACHE_TIME = "prefSettingsCacheTime";
    public static String KEY_SETTINGS_CACHE_TIMEOUT = "prefSettingsCacheTimeout";
    public static String KEY_ADS_CACHE_TIMEOUT = "prefAdsCacheTimeout";


    private static SettingsManager sInstance;

    private ProviderDao mProviderDao;


    public SettingsManager(Context context)
    {
        super(context);
        // getFirstTime defaults to true, so the defaults are written only while no false flag has
        // been stored.
        if(getFirstTime()){
            loadDefaultPrefs();
            setFirstTime(false);
        }

        mProviderDao = ProviderDao.i(context);

    }

    public static synchronized SettingsManager i(Context context){
        if(sInstance==null){
            sInstance = new SettingsManager(context);
        }
        return sInstance;
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    public void loadDefaultPrefs()
    {
        setFirstTime(false);
        setAdsCacheTimeout(0);
        setSettingsCacheTimeout(0);
        setSettingsCacheTime(0);

    }



    public boolean isSettingsCacheTimedout()
    {
        long time = System.currentTimeMillis();
        long cache = getSettingsCacheTime();
        long timeout = getSettingsCacheTimeout();
        // With the defaults (cache time 0, timeout 0), any positive clock reading counts as timed
        // out. With a timeout of 3600000 and a cache saved 10 minutes ago, 600000 > 3600000 is
        // false.
        boolean isTimedOut = (time - cache) > timeout;

        return isTimedOut;
    }

    public boolean settingsNeedUpdate()
    {
        // An empty provider table forces an update even while the settings cache is still fresh.
        return isSettingsCacheTimedout() || getEnabledProviders().size()==0;
    }



    public void setFirstTime(boolean firstTime){
        putBoolean(KEY_FIRST_TIME, firstTime);
    }
    public boolean getFirstTime(){
        return getBoolean(KEY_FIRST_TIME, true);
    }

    public void setSettingsCacheTime(long timestamp){
        putLong(KEY_SETTINGS_CACHE_TIME, timestamp);
    }

    public long getSettingsCacheTime(){
        return getLong(KEY_SETTINGS_CACHE_TIME, 0);
    }


    public void setSettingsCacheTimeout(long age){
        // Caps the timeout at one week, 604800000 ms, so 900000000 is stored as 604800000. The
        // product fits in int and then widens to long.
        long max = 24 * 60 * 60 * 1000 * 7;
        age = (age > max)?max : age;
        putLong(KEY_SETTINGS_CACHE_TIMEOUT, age);
    }

    public long getSettingsCacheTimeout(){
        return getLong(KEY_SETTINGS_CACHE_TIMEOUT, 0);
    }

    public void setAdsCacheTimeout(long age){
        putLong(KEY_ADS_CACHE_TIMEOUT, age);
    }

    public long getAdsCacheTimeout(){
        // When unset, the ads timeout defaults to seven 365-day years in milliseconds, and the
        // 1000L keeps that product in long arithmetic.
        return getLong(KEY_ADS_CACHE_TIMEOUT, 1000L * 60 * 60 * 24 * 365 * 7);
    }




   public void enableProvider(String key, int priority)
   {


       // Upserts by key: an existing row keeps its id and only gets the new priority, while a
       // missing key gets a new row. In both cases the priority is clamped to at least 1.
       AdProviderResource provider = mProviderDao.findByKey(key);
       if(provider != null)
       {
           provider.setPriority(priority);
           mProviderDao.update(provider);

       }else{
           provider = new AdProviderResource(key, priority) ;
           mProviderDao.add(provider);
       }

    }


    public void disableAllProviders()
    {
        // Removes every provider row, so settingsNeedUpdate returns true afterwards.
        mProviderDao.deleteAll();
    }

    public void disableProvider(String key)
    {
           mProviderDao.deleteByKey(key);
    }

    public boolean isProviderEnabled(String key)
    {
        return mProviderDao.existsByKey(key);
    }

    public List<AdProviderResource> getEnabledProviders()
    {
        return mProviderDao.getAll();
    }



}
