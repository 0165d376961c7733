/*
 * Keeps the app's user settings in one preferences store named "prefs", read and written through a
 * single PrefsEditor. Callers get the shared instance from i() or load(), then use typed getters
 * and setters that map to fixed string keys. Each getter supplies its own default for when nothing
 * is stored, and a few getters override the stored value based on device checks. loadDefaultPrefs
 * writes a full set of starting values, including the server settings, and listeners registered
 * here are passed to the same editor.
 */
package com.privenex.killalm.prefs;

import android.content.Context;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.logic.ServerSettings;
import com.privenex.taflib.helpers.PrefChangeListener;
import com.privenex.taflib.helpers.PrefsEditor;
import com.privenex.taflib.helpers.MiuiDetector;
import com.privenex.taflib.helpers.AppInfoHelper;
import com.privenex.taflib.helpers.LowRamHelper;
import com.privenex.taflib.helpers.SystemLocaleHelper;
import com.privenex.tafpref.BasePrefsHelperMultiProcessHarmony;

import java.util.Arrays;
import java.util.List;

public class SettingsHelper {
    public static String TAG = SettingsHelper.class.getSimpleName();


    /**
     * Name of the preferences file; the inner editor class returns it from
     * getSharedPreferencesName, and getName exposes it.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";

    /**
     * These strings are the stored key names, so changing one leaves existing stored values
     * unreachable, and each must stay distinct from the others.
     */
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_BACKUP = "prefBackup";
    public static String KEY_PREF_RESTORE = "prefRestore";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";
    public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefCloseSystemApps";
    public static String KEY_PREF_CLOSE_SYSTEM_SETTINGS = "prefCloseSystemSettings";
    public static String KEY_PREF_CLOSE_ALL = "prefCloseAll";
    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_SHOW_NOTIFICATION = "prefShowNotification";
    public static String KEY_PREF_SHOW_PROGRESS_WINDOW = "prefShowProgressWindow2";
    public static String KEY_PREF_SHOW_CLOSING_FAILURE_LIST = "prefShowClosingFailureList";
    public static String KEY_PREF_SHOW_RESULT = "prefShowREsult";
    public static String KEY_PREF_EXPAND_LAUNCHED_LIST = "prefExpandLaunchedList";
    public static String KEY_PREF_EXPAND_HIBERNATED_LIST = "prefExpandHibernatedList";
    public static String KEY_PREF_EXPAND_PERSISTENT_LIST = "prefExpandPersistentList";
    public static String KEY_PREF_EXPAND_SELECTION_LIST = "prefExpandSelectionList";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED = "prefAccessibilityDisclosureAccepted";
    public static String KEY_PREF_IGNORE_UMP = "prefIgnoreUmp";

    /**
     * Lazily created shared instance; whichever factory method runs first decides which context it
     * holds.
     */
    private static SettingsHelper sInstance = null;
    Context mContext;
    PrefsEditor mPrefs;

    // Stored value that marks the first run as done
    int NOT_FIRST_TIME_SIGNATURE = 777;





    /**
     * Synchronized so that concurrent first calls still create only one instance, built with the
     * application context.
     */
    public static synchronized  SettingsHelper i() {
        if(sInstance == null){
            sInstance = new SettingsHelper(App.getContext());
        }
        return sInstance;
    }

    /**
     * The given context is used only when no instance exists yet; afterwards the existing instance
     * is returned and the argument is not applied.
     */
    public static synchronized  SettingsHelper i(Context context) {
        if(sInstance == null){
            sInstance = new SettingsHelper(context);
        }
        return sInstance;
    }

    /**
     * Builds the instance with App.getContext() rather than the argument, and does nothing if an
     * instance already exists.
     */
    public static synchronized  void load(Context context) {
        if(sInstance == null){
            sInstance = new SettingsHelper(App.getContext());
        }
    }

    /**
     * Each instance builds its own editor from the context it is given, separate from the shared
     * instance.
     */
    public SettingsHelper(Context context){
        mContext = context;
        mPrefs = new BasePrefsHelperMultiProcessHarmonyImpl(context);
    }

    /**
     * A null argument keeps the previous context. Only mContext changes; the editor keeps the
     * context from construction.
     */
    public void updateContext(Context context){
        if (context!= null)
            mContext = context;
    }

    public PrefsEditor getPrefs(){
        return mPrefs;
    }

    public String getName(){
        return SHARED_PREFERENCES_NAME;
    }



    /**
     * Returns true unless the stored int equals the signature exactly. A missing key reads 0,
     * which gives true, and any other value such as 5 also gives true.
     */
    public boolean getFirstTime(){
        return ! ( getInt(KEY_PREF_FIRST_TIME, 0) ==  NOT_FIRST_TIME_SIGNATURE);
    }


    /**
     * true stores 0 and false stores the signature, so a later getFirstTime returns the same
     * value.
     */
    public void setFirstTime(boolean val){
        setInt( KEY_PREF_FIRST_TIME, val? 0 : NOT_FIRST_TIME_SIGNATURE);
    }


    public boolean getDbInitialized(){
        return getBoolean(KEY_PREF_DB_INITIALIZED, false);
    }


    public void setDbInitialized(boolean val){
        setBoolean( KEY_PREF_DB_INITIALIZED, val);
    }


    public boolean getIsAppUpgraded(){
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean val){
        setBoolean(KEY_PREF_APP_UPGRADED, val);
    }

    /**
     * Defaults to true until it is explicitly cleared; loadDefaultPrefs does not write it.
     */
    public boolean getUiFirstTime(){
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public int getVersionCode(){
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int val){
        setInt(KEY_PREF_VERSION_CODE, val);
    }

    public void setUiFirstTime(boolean val){
        setBoolean(KEY_PREF_UI_FIRST_TIME, val);
    }

    /**
     * Defaults to true when never stored; loadDefaultPrefs does not reset it.
     */
    public boolean getFirstTimeStart(){
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public void setFirstTimeStart(boolean val){
        setBoolean(KEY_PREF_FIRST_TIME_START_SERVER, val);
    }

    /**
     * The default comes from the system locale, with "en" when that is empty. Unlike
     * getDefaultLanguage, it is not checked against the supported list, so a system language of
     * "xx" comes back as is when nothing is stored.
     */
    public String getLanguage(){
        String defaultValue = SystemLocaleHelper.getSystemLocale().getLanguage();
        if (defaultValue.isEmpty()) {
            defaultValue = "en";
        }
        String lang = getString(KEY_PREF_LANGUAGE, defaultValue);
        return lang;
    }

    public boolean isAccessibilityDisclosureAccepted(){
        boolean defaultValue = false;
        return getBoolean(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, defaultValue);
    }
    public void setAccessibilityDisclosureAccepted(boolean val){
        setBoolean(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, val);
    }





    public void setLanguage(String val){
        setString(KEY_PREF_LANGUAGE, val);
    }

    /**
     * The system language is kept only when prefLanguageValues lists it. For example, "de" becomes
     * "en" if it is absent, and an empty language also becomes "en".
     */
    private String getDefaultLanguage() {
        String lang = SystemLocaleHelper.getSystemLocale().getLanguage();
        if (lang.isEmpty()) {
            lang = "en";
        }
        String[] langValues = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        List<String> langValuesList = Arrays.asList(langValues);
        if (!langValuesList.contains(lang)) {
            lang = "en";
        }
        return lang;
    }

    public boolean getServerActivated(){
        boolean defaultValue = false;
        return getBoolean(KEY_PREF_ACTIVATE_SERVER, defaultValue);
    }

    public void setServerActivated(boolean val){
       setBoolean(KEY_PREF_ACTIVATE_SERVER, val);
    }


    /**
     * Reads true when never stored, although loadDefaultPrefs writes false.
     */
    public boolean getIgnoreUmp(){
        boolean defaultValue = true;

        return getBoolean(KEY_PREF_IGNORE_UMP, defaultValue);

    }

    public void setIgnoreUmp(boolean val){
        setBoolean(KEY_PREF_IGNORE_UMP, val);
    }

    public boolean getCloseAll(){
        return getBoolean(KEY_PREF_CLOSE_ALL, true);
    }

    public void setCloseAll(boolean val){
        setBoolean(KEY_PREF_CLOSE_ALL, val);
    }


    public boolean getCloseUserApps(){
        return getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseUserApps(boolean val){
        setBoolean(KEY_PREF_CLOSE_USER_APPS, val);
    }

    public boolean getCloseSystemApps(){
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, false);
    }

    public void setCloseSystemApps(boolean val){
        setBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, val);
    }


    /**
     * On MIUI this always returns true whatever is stored; the setter still writes the value, but
     * it has no effect there.
     */
    public boolean getShowNotification(){
        if(MiuiDetector.isMiui()) return true;

        return getBoolean(KEY_PREF_SHOW_NOTIFICATION, false);
    }

    public void setShowNotification(boolean val){
        setBoolean(KEY_PREF_SHOW_NOTIFICATION, val);
    }

    /**
     * Low-RAM devices always get false, whatever is stored.
     */
    public boolean getShowProgressWindow(){

        if(LowRamHelper.isLowRamDevice(mContext)) return false;

        return getBoolean(KEY_PREF_SHOW_PROGRESS_WINDOW, true);
    }

    public void setShowProgressWindow(boolean val){
        setBoolean(KEY_PREF_SHOW_PROGRESS_WINDOW, val);
    }

    public boolean getShowClosingFailureList(){
        return getBoolean(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, true);
    }

    public void setShowClosingFailureList(boolean val){
        setBoolean(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, val);
    }

    public boolean getShowResult(){
        return getBoolean(KEY_PREF_SHOW_RESULT, false);
    }

    public void setShowResult(boolean val){
        setBoolean(KEY_PREF_SHOW_RESULT, val);
    }

    /**
     * Falls back to the light theme value when nothing is stored.
     */
    public String getTheme(){
        String defaultValue = ThemeValues.LIGHT;
        return getString(KEY_PREF_THEME, defaultValue);
    }


    public void setTheme(String val){
        setString(KEY_PREF_THEME, val);
    }

    public boolean getExpandRunningList(){
        return getBoolean(KEY_PREF_EXPAND_LAUNCHED_LIST, true);
    }

    public void setExpandRunningList(boolean val){
        setBoolean(KEY_PREF_EXPAND_LAUNCHED_LIST, val);
    }

    public boolean getExpandHibernatedList(){
        return getBoolean(KEY_PREF_EXPAND_HIBERNATED_LIST, true);
    }

    public void setExpandHibernatedList(boolean val){
        setBoolean(KEY_PREF_EXPAND_HIBERNATED_LIST, val);
    }

    public boolean getExpandPersistentList(){
        return getBoolean(KEY_PREF_EXPAND_PERSISTENT_LIST, true);
    }

    public void setExpandPersistentList(boolean val){
        setBoolean(KEY_PREF_EXPAND_PERSISTENT_LIST, val);
    }

    public boolean getExpandSelectionList(){
        return getBoolean(KEY_PREF_EXPAND_SELECTION_LIST, true);
    }

    public void setExpandSelectionList(boolean val){
        setBoolean(KEY_PREF_EXPAND_SELECTION_LIST, val);
    }

    // The action id is used as the tag of the stored flag
    public boolean getActionConsumed(int id){
        // Concatenating turns id 5 into the tag "5", so each id has its own flag under the same
        // key, and unknown ids read false.
        return getBoolean("" + id, KEY_PREF_ACTION_CONSUMED, false);
    }

    /**
     * Must use the same id-to-tag conversion as the getter, or reads will not find the stored
     * flag.
     */
    public void setActionConsumed(int id, boolean val){
        setBoolean("" + id, KEY_PREF_ACTION_CONSUMED, val);
    }




    private void setString(String key, String value){
        mPrefs.put(key, value);
    }

    private String getString(String key, String defValue){
        return mPrefs.getString(key, defValue);
    }

    private void setInt(String key, int value){
        mPrefs.put(key, value);
    }

    private int getInt(String key, int defValue){
        return mPrefs.getInt(key, defValue);
    }

    private void setBoolean(String key, boolean value){
        mPrefs.put(key, value);
    }

    /**
     * The tag-scoped overloads forward the tag to the editor's own tagged put and get.
     */
    private void setBoolean(String tag, String key, boolean value){
        mPrefs.put(tag, key, value);
    }

    private boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    private boolean getBoolean(String tag, String key, boolean defValue) {
        return mPrefs.getBoolean(tag, key, defValue);
    }


    /**
     * Overwrites the settings listed below with fixed values, marks the first run as done and
     * records the current version code. Some values differ from the getter defaults: the
     * persistent list is set to collapsed (getter default true), the result is shown (getter
     * default false) and ignoreUmp is set to false (getter default true). The UI first-time flag,
     * the first-start flag, the upgrade flag and the action flags are left untouched.
     */
    public void loadDefaultPrefs(){

        // Stores the signature, so getFirstTime returns false afterwards.
        setFirstTime(false);
        setVersionCode(AppInfoHelper.getAppVersionCode(mContext));
        // Uses the validated language, so only a value from prefLanguageValues or "en" is stored.
        setLanguage(getDefaultLanguage());
        setTheme(ThemeValues.LIGHT);
        setServerActivated(false);

        setCloseUserApps(true);
        setCloseSystemApps(false);
        setCloseAll(true);
        setDbInitialized(false);

        setShowNotification(false);
        setExpandHibernatedList(true);
        setExpandRunningList(true);
        setExpandPersistentList(false);
        setExpandSelectionList(true);
        setShowProgressWindow(true);
        setShowClosingFailureList(true);
        setShowResult(true);

        // Server-related defaults are written by the ServerSettings singleton, not here.
        ServerSettings.getInstance().loadDefaultPrefs();

        setAccessibilityDisclosureAccepted(false);

        setIgnoreUmp(false);

    }



    /**
     * Listeners go straight to the editor; removePrefsListener must be passed the same object to
     * detach it.
     */
    public void addPrefsListener(PrefChangeListener listener){
        mPrefs.addPrefsListener(listener);
    }



    public void removePrefsListener(PrefChangeListener listener){
        mPrefs.removePrefsListener(listener);
    }



    /**
     * A non-static inner class that only tells the base class which file to use; storage and
     * multi-process handling come from BasePrefsHelperMultiProcessHarmony.
     */
    public class BasePrefsHelperMultiProcessHarmonyImpl extends BasePrefsHelperMultiProcessHarmony {



        public BasePrefsHelperMultiProcessHarmonyImpl(Context context) {
            super(context);
        }


        @Override
        public String getSharedPreferencesName() {
            return SHARED_PREFERENCES_NAME;
        }
    }


}
