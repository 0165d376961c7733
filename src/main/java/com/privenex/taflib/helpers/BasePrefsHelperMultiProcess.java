/*
 * Wraps a Tray multi-process preference store with typed getters and put methods that skip writes
 * when the stored value is unchanged, plus compound "tag:subTag" keys. Construction starts a
 * worker HandlerThread, creates the store and posts registration of a change listener to that
 * thread. Each changed key fans out to the registered PrefsListeners, one Runnable per listener
 * posted to the worker handler, unless the key is disabled. A per-key type map filled by
 * subclasses through setPrefType drives migration from a same-named SharedPreferences file, import
 * and export. Static helpers relabel or filter ListPreference entries, and summary updaters render
 * stored values for framework and androidx preferences.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.preference.SeekBarPreference;

import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

public abstract class BasePrefsHelperMultiProcess {
    public static String TAG = "BasePrefsHelperMultiProcess";
    /**
     * Maps a key to one of the TYPE_ constants; migrate, importPref and exportPrefs act only on
     * keys present here, so a key never passed to setPrefType is silently skipped.
     */
    private HashMap<String, Integer> mPrefKeys = new HashMap<>();
    /**
     * Keys whose change notifications notifyListeners drops; disableCallbackForKey keeps each key
     * at most once.
     */
    private List<String> mDisabledCallbackKeys;
    /**
     * The type constants are boxed Integers, but they are compared against an int local, so the
     * comparison unboxes and tests the numeric value, not object identity.
     */
    public static Integer TYPE_INT = 0;
    public static Integer TYPE_LONG = 1;
    public static Integer TYPE_FLOAT = 2;
    public static Integer TYPE_STRING = 3;
    public static Integer TYPE_BOOLEAN = 4;

    protected TrayPreferencesImpl mPrefs;
    protected Context mContext;
    /**
     * Guarded by synchronizing on the list itself in add, remove and notify; it is created in init
     * and stays null until then.
     */
    private WeakArrayList<PrefsListener> mPrefsListeners;

    /**
     * Both are assigned in startThreads; the handler runs the listener registration and every
     * listener callback on the worker thread.
     */
    protected volatile Handler  mAsyncHandler;
    protected volatile HandlerThread mThread;

    /**
     * Called by the store with a batch of changed items; a batch of three items produces three
     * notifyListeners calls, one per key, in iteration order.
     */
    OnTrayPreferenceChangeListener mOnTrayPreferenceChangeListener = new OnTrayPreferenceChangeListener() {
        @Override
        public void onTrayPreferenceChanged(Collection<TrayItem> collection) {
            Iterator<TrayItem> iter = collection.iterator();
            while (iter.hasNext()) {
                String key = iter.next().key();
                notifyListeners(key);

            }
        }
    };




    /**
     * Sets nothing up; a subclass using it must assign mContext before calling init, because init
     * passes mContext to the store.
     */
    protected BasePrefsHelperMultiProcess() {

    }

    /**
     * Keeps the application context so the helper does not hold on to the Context it was given,
     * such as an Activity.
     */
    public BasePrefsHelperMultiProcess(Context context) {
        mContext = context.getApplicationContext();
        init();
    }

    /**
     * Receives only the changed key; it is invoked on the worker thread, never on the thread that
     * wrote the value.
     */
    public interface PrefsListener {
        public void onPrefChanged(String key);
    }

    /**
     * Used as the Tray module id, as the name of the legacy SharedPreferences file read by
     * migrate, and as the value returned by getName and toString.
     */
    protected abstract String getSharedPreferencesName();


    /**
     * Must run before anything posts to mAsyncHandler; the Handler is bound to the new thread's
     * looper, so posted work runs there in FIFO order.
     */
    private void startThreads() {
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    /**
     * Starts the worker thread, creates the preference storage and registers
     * the change listener on the worker thread.
     */

    protected void init() {

        // The thread comes first because the registration post below needs mAsyncHandler.
        startThreads();

        // Version 1 is passed; when the store is created for the first time it calls
        // TrayPreferencesImpl.onCreate, which forwards to this class's onCreate hook.
        mPrefs = new TrayPreferencesImpl(mContext, getSharedPreferencesName(), 1);
        mPrefsListeners = new WeakArrayList<>();
        mDisabledCallbackKeys = new ArrayList<>();
        // Registration is asynchronous, so it happens on the worker thread some time after init
        // returns.
        mAsyncHandler.post(new Runnable() {
            public void run() {
                mPrefs.registerOnTrayPreferenceChangeListener(mOnTrayPreferenceChangeListener);
            }
        });
    }

    /**
     * Empty hook a subclass may override.
     */
    public void initialize() {
    }

    /**
     * Hook run once when the store is first created, receiving the initial version passed by Tray.
     */
    protected void onCreate(int currentDbVersion) {

    }

    /**
     * Copies every entry of the private SharedPreferences file with the same name into the store,
     * logging each key. The old file is not cleared, so calling this again re-imports, but put
     * skips values that are already equal.
     */
    public void migrate() {
        SharedPreferences oldPref = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        Map<String, ?> oldPrefsMap = oldPref.getAll();

        Iterator it = oldPrefsMap.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            LogHelper.log(TAG, key);
            importPref(key, oldPref);
        }


    }


    /**
     * A later call for the same key replaces the earlier type.
     */
    protected void setPrefType(String key, Integer prefType) {
        mPrefKeys.put(key, prefType);
    }

    /**
     * Writes each typed item from the store into the given SharedPreferences, one editor and one
     * synchronous commit per item. Any exception stops the loop and is logged; items committed
     * before it stay written.
     */
    public void exportPrefs(SharedPreferences pref) {
        try {

            Collection<TrayItem> items = mPrefs.getAll();
            Iterator<TrayItem> iter = items.iterator();

            while (iter.hasNext()) {
                TrayItem item = iter.next();
                SharedPreferences.Editor edit = pref.edit();

                if (!mPrefKeys.containsKey(item.key())) {
                    continue;
                }

                // Re-reads the value with the typed getter so the exported entry has the
                // registered type.
                int type = mPrefKeys.get(item.key());
                if (type == TYPE_BOOLEAN) {
                    boolean value = mPrefs.getBoolean(item.key());
                    edit.putBoolean(item.key(), value);
                } else if (type == TYPE_INT) {
                    int value = mPrefs.getInt(item.key());
                    edit.putInt(item.key(), value);
                } else if (type == TYPE_FLOAT) {
                    float value = mPrefs.getFloat(item.key());
                    edit.putFloat(item.key(), value);
                } else if (type == TYPE_LONG) {
                    long value = mPrefs.getLong(item.key());
                    edit.putLong(item.key(), value);
                } else if (type == TYPE_STRING) {
                    String value = mPrefs.getString(item.key());
                    edit.putString(item.key(), value);
                }
                edit.commit();
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Reads the key from the given SharedPreferences using defaults of false, 0, 0f, 0L or "",
     * which apply only if the key is absent there, and stores it through put. An unregistered key
     * returns quietly; a registered type outside 0 to 4 throws and is caught and logged.
     */
    public void importPref(String key, SharedPreferences pref) {

        try {
            if (!mPrefKeys.containsKey(key)) {
                return;
            }

            int type = mPrefKeys.get(key);

            if (type == TYPE_BOOLEAN) {
                boolean value = pref.getBoolean(key, false);
                put(key, value);
            } else if (type == TYPE_INT) {
                int value = pref.getInt(key, 0);
                put(key, value);
            } else if (type == TYPE_FLOAT) {
                float value = pref.getFloat(key, 0);
                put(key, value);
            } else if (type == TYPE_LONG) {
                long value = pref.getLong(key, 0);
                put(key, value);
            } else if (type == TYPE_STRING) {
                String value = pref.getString(key, "");
                put(key, value);
            } else {
                throw new Exception("Unknown oref type");
            }
        } catch (Exception e) {
            LogHelper.logx(e);

        }
    }

    /**
     * Adds through addUnique under the list lock, so callers on different threads do not
     * interleave with notifyListeners.
     */
    public void addPrefsListener(PrefsListener listener) {
        synchronized (mPrefsListeners) {
            mPrefsListeners.addUnique(listener);
        }
    }

    public void removePrefsListener(PrefsListener listener) {
        synchronized (mPrefsListeners) {
            mPrefsListeners.remove(listener);
        }
    }

    /**
     * Disabled keys return before any work. Otherwise one Runnable per listener is posted, so
     * callbacks run later on the worker thread in posting order, and the lock is held only while
     * posting.
     */
    public void notifyListeners(final String key) {
        if(mDisabledCallbackKeys.contains(key)){
            return;
        }
        synchronized (mPrefsListeners) {
            for (final PrefsListener listener : mPrefsListeners) {
                mAsyncHandler.post(new Runnable() {
                    public void run() {
                        listener.onPrefChanged(key);
                    }
                });
            }
        }
    }

    /**
     * Suppresses notifications for this key until enableCallbackForKey is called; the store is
     * still written.
     */
    protected void disableCallbackForKey(String key){
        if(!mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.add(key);
        }
    }
    protected void enableCallbackForKey(String key){
        if(mDisabledCallbackKeys.contains(key)){
            mDisabledCallbackKeys.remove(key);
        }
    }

    /**
     * Appends proText to the label whose value is in markedValues, pairing labels and values by
     * index, so labels needs at least as many items as values. Example: values {"a","b"}, labels
     * {"A","B"}, marked {"b"}, proText "PRO" gives entries {"A","B PRO"} with values unchanged.
     */
    public static void markItemsAsPro(ListPreference pref, String[] labels, String[] values, List<String>markedValues, String proText) {

        List<String> mLabels = new ArrayList<String>(Arrays.asList(labels));
        List<String> mValues = new ArrayList<String>(Arrays.asList(values));

        Iterator<String> it = mValues.iterator();
        for(int i=0; i<mValues.size(); i++){
            String value = mValues.get(i);
            String label = mLabels.get(i);
            if(markedValues.contains(value)){
                mLabels.set(i, label+" "+proText);
            }
        }
        pref.setEntries(mLabels.toArray(new String[1]));
        pref.setEntryValues((mValues.toArray(new String[1])));
    }

    /**
     * Drops each listed value and its label while keeping both lists aligned. Example: values
     * {"a","b","c"}, labels {"A","B","C"}, removed {"b"}: indexOf gives 1, label "B" is removed,
     * then the iterator removes "b", leaving {"A","C"} and {"a","c"}.
     */
    public static void removeListPrefItems(ListPreference pref, String[] labels, String[] values, List<String>removedValues) {

        List<String> mLabels = new ArrayList<String>(Arrays.asList(labels));
        List<String> mValues = new ArrayList<String>(Arrays.asList(values));

        Iterator<String> it = mValues.iterator();
        while(it.hasNext()){
            String value = it.next();
            if(removedValues.contains(value)){
                // The label is removed first, while indexOf can still find the value at its
                // current position.
                mLabels.remove(mValues.indexOf(value));
                it.remove();
            }
        }
        pref.setEntries(mLabels.toArray(new String[1]));
        pref.setEntryValues((mValues.toArray(new String[1])));
    }



    /**
     * Produces a header line with the store name, then one "key : value" line per stored item.
     */
    public String toString() {
        String message = "Shared preferences (" + getSharedPreferencesName() + ")\n";
        Collection<TrayItem> items = mPrefs.getAll();
        Iterator<TrayItem> iter = items.iterator();

        while (iter.hasNext()) {
            TrayItem item = iter.next();
            message += item.key() + " : " + item.value() + "\n";
        }

        return message;
    }

    /**
     * Registers the listener and calls it at once with the current value so the UI reflects it
     * immediately. That value comes from the default SharedPreferences, not from this store: a
     * boolean defaulting to true for a CheckBoxPreference, a string defaulting to "" for any other
     * preference.
     */
    public void bindPreferenceToChangeListener(Preference preference, Preference.OnPreferenceChangeListener listener) {
        preference.setOnPreferenceChangeListener(listener);
        if (preference instanceof CheckBoxPreference) {
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), true));
        } else {
            listener.onPreferenceChange(preference,
                    PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }
    }

    /**
     * Reads from this store: an EditTextPreference shows the raw string, and a ListPreference
     * shows the entry label at the stored value's index, or a null summary when the value matches
     * no entry. Other types are left untouched, and the result is always true.
     */
    public boolean updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof EditTextPreference) {
            preference.setSummary(mPrefs.getString(key, ""));
        } else if (preference instanceof ListPreference) {
            String value = mPrefs.getString(key, "");

            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);
            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        }

        return true;
    }


    /**
     * Same as the framework version for androidx preferences, plus SeekBarPreference, whose
     * summary is "value/max"; a stored 7 with max 10 shows "7/10".
     */
    public boolean updatePreferenceSummary(Context context, androidx.preference.Preference preference, String key) {
        if (preference instanceof androidx.preference.EditTextPreference) {
            preference.setSummary(mPrefs.getString(key, ""));
        } else if (preference instanceof androidx.preference.ListPreference) {
            String value = mPrefs.getString(key, "");

            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            androidx.preference.ListPreference listPreference = (androidx.preference.ListPreference) preference;
            int index = listPreference.findIndexOfValue(value);
            // Set the summary to reflect the new value.
            preference.setSummary(
                    index >= 0
                            ? listPreference.getEntries()[index]
                            : null);
        } else if (preference instanceof SeekBarPreference) {
            int value = mPrefs.getInt(key, 0);

            SeekBarPreference listPreference = (SeekBarPreference) preference;
            String humanValue = value + "/" + listPreference.getMax();

            // Set the summary to reflect the new value.
            preference.setSummary(humanValue);
        }
        return true;
    }


    public long getLong(String key, long defaultValue) {
        return mPrefs.getLong(key, defaultValue);
    }

    /**
     * Compound keys join tag and subTag with a colon, so ("sync", "wifi") reads "sync:wifi";
     * getSubTags relies on this format.
     */
    public long getLong(String tag, String subTag, long defaultValue) {
        return mPrefs.getLong(tag + ":" + subTag, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    public int getInt(String tag, String subTag, int defaultValue) {
        return mPrefs.getInt(tag + ":" + subTag, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mPrefs.getFloat(key, defaultValue);
    }

    public float getFloat(String tag, String subTag, float defaultValue) {
        return mPrefs.getFloat(tag + ":" + subTag, defaultValue);
    }



    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    public String getString(String tag, String subTag, String defaultValue) {
        return mPrefs.getString(tag + ":" + subTag, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String tag, String subTag, boolean defaultValue) {
        return mPrefs.getBoolean(tag + ":" + subTag, defaultValue);
    }


    /**
     * The contains check matters: without it, putting 0 to an absent key would match the getter's
     * default and never be written. With it, a write happens only when the key is new or the value
     * differs.
     */
    public void put(String key, long val) {
        if(contains(key) && getLong(key, 0) == val)
             return;

        mPrefs.put(key, val);
    }

    public void put(String tag, String subTag, long val) {
        String key = tag + ":" + subTag;
        if(contains(key) && getLong(key, 0) == val)
            return;
        mPrefs.put(key, val);
    }


    public void put(String key, int val) {
        if(contains(key) && getInt(key, 0) == val)
            return;
        mPrefs.put(key, val);
    }

    public void put(String tag, String subTag, int val) {
        String key = tag + ":" + subTag;
        if(contains(key) && getInt(key, 0) == val)
            return;
        mPrefs.put(key, val);
    }

    public void put(String key, boolean val) {
        if(contains(key) && getBoolean(key, false) == val)
            return;
        mPrefs.put(key, val);
    }

    public void put(String tag, String subTag, boolean val) {
        String key = tag + ":" + subTag;
        if(contains(key) && getBoolean(key, false) == val)
            return;
        mPrefs.put(key, val);
    }

    /**
     * A stored value equals val only if val is non-null and equal, so putting null is never
     * skipped.
     */
    public void put(String key, String val) {
        if(contains(key) && getString(key, "")  != null
                && getString(key, "").equals(val))
            return;
        mPrefs.put(key, val);
    }

    public void put(String tag, String subTag, String val) {
        String key = tag + ":" + subTag;
        if(contains(key) && getString(key, "")  != null
                && getString(key, "").equals(val))
            return;
        mPrefs.put(key, val);
    }

    /**
     * The float comparison is exact, and NaN never equals itself, so putting NaN always writes.
     */
    public void put(String key, float val) {
        if(contains(key) && getFloat(key, 0) == val)
            return;
        mPrefs.put(key, val);
    }

    public void put(String tag, String subTag, float val) {
        String key = tag + ":" + subTag;
        if(contains(key) && getFloat(key, 0) == val)
            return;
        mPrefs.put(key, val);
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public boolean contains(String tag, String subTag) {
        return mPrefs.contains(tag + ":" + subTag);
    }


    /**
     * The argument is the prefix before the colon. With keys "sync:wifi", "sync:data" and "other",
     * getSubTags("sync") returns ["wifi", "data"], in the order of the store's getAll collection.
     */
    public List<String> getSubTags(String subTag) {
        List<String> tags = new ArrayList<String>();

        List<TrayItem> items = new ArrayList<TrayItem>(mPrefs.getAll());
        for (TrayItem item : items) {
            if (item.key() != null && item.key().startsWith(subTag + ":")) {
                String tag = item.key().substring(subTag.length() + 1);
                tags.add(tag);
            }
        }
        return tags;
    }


    protected Context getContext(){
        return mContext;
    }

    public String getName(){
        return  getSharedPreferencesName();
    }

    /**
     * Writes made directly through the returned store bypass the unchanged-value check in the put
     * methods.
     */
    public TrayPreferences getSharedPreferences(){
        return  mPrefs;
    }

    /**
     * An inner, non-static class, so its onCreate can reach the enclosing helper's onCreate hook.
     */
    class  TrayPreferencesImpl extends TrayPreferences {

        public TrayPreferencesImpl(Context context, String moduleId, int version, TrayStorage.Type type) {
            super(context, moduleId, version, type);
        }

        public TrayPreferencesImpl(final Context context,
                final String moduleId, final int version) {
            super(context, moduleId, version);
        }

        protected void onCreate(final int initialVersion) {
            super.onCreate(initialVersion);
            // Runs after Tray's own onCreate, so a subclass sees the initial version once the
            // store's creation step is done.
            BasePrefsHelperMultiProcess.this.onCreate(initialVersion);
        }
    }


}
