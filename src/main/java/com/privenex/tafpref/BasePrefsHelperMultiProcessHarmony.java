package com.privenex.tafpref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.frybits.harmony.Harmony;
import com.privenex.taflib.helpers.PrefChangeListener;
import com.privenex.taflib.helpers.PrefsEditor;

import java.util.Map;
import java.util.Set;

public abstract class BasePrefsHelperMultiProcessHarmony extends PrefsEditor {
    public static String TAG = "BasePrefsHelperMultiProcessHarmony";

    private SharedPreferences mPrefs;

    public BasePrefsHelperMultiProcessHarmony(Context context) {
        super();
        mContext = context.getApplicationContext();
    }

    public synchronized SharedPreferences getSharedPreferences() {
        if (mPrefs == null)
            mPrefs = Harmony.getSharedPreferences(mContext, getSharedPreferencesName());
        return mPrefs;
    }

    private static String key(String tag, String key) {
        return tag + ":" + key;
    }

    public void notifyListeners(String key) {
        if (mDisabledCallbackKeys.contains(key))
            return;
        for (Object listener : mPrefsListeners)
            ((PrefChangeListener) listener).onPrefChanged(key);
    }

    private void putValue(String key, Object value) {
        Map<String, ?> all = getSharedPreferences().getAll();
        if (all.containsKey(key) && value != null && value.equals(all.get(key)))
            return;
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        if (value == null) edit.remove(key);
        else if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) edit.putInt(key, (Integer) value);
        else if (value instanceof Long) edit.putLong(key, (Long) value);
        else if (value instanceof Float) edit.putFloat(key, (Float) value);
        else if (value instanceof Set) edit.putStringSet(key, (Set<String>) value);
        else edit.putString(key, (String) value);
        edit.commit();
        notifyListeners(key);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return getSharedPreferences().getBoolean(key, defValue);
    }

    @Override
    public boolean getBoolean(String tag, String key, boolean defValue) {
        return getBoolean(key(tag, key), defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }

    public boolean contains(String key) {
        return getSharedPreferences().contains(key);
    }

    public boolean contains(String tag, String key) {
        return contains(key(tag, key));
    }

    @Override
    public void put(String key, boolean value) {
        putValue(key, value);
    }

    @Override
    public void put(String key, float value) {
        putValue(key, value);
    }

    @Override
    public void put(String key, int value) {
        putValue(key, value);
    }

    @Override
    public void put(String key, long value) {
        putValue(key, value);
    }

    @Override
    public void put(String key, String value) {
        putValue(key, value);
    }

    @Override
    public void put(String key, Set<String> value) {
        putValue(key, value);
    }

    @Override
    public void put(String tag, String key, boolean value) {
        putValue(key(tag, key), value);
    }

    @Override
    public void put(String tag, String key, float value) {
        putValue(key(tag, key), value);
    }

    @Override
    public void put(String tag, String key, int value) {
        putValue(key(tag, key), value);
    }

    @Override
    public void put(String tag, String key, long value) {
        putValue(key(tag, key), value);
    }

    @Override
    public void put(String tag, String key, String value) {
        putValue(key(tag, key), value);
    }

    @Override
    public void exportPrefs(SharedPreferences pref) {
        SharedPreferences.Editor edit = pref.edit();
        for (Map.Entry<String, ?> entry : getSharedPreferences().getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Boolean) edit.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer) edit.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long) edit.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float) edit.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof String) edit.putString(entry.getKey(), (String) value);
            else if (value instanceof Set) edit.putStringSet(entry.getKey(), (Set<String>) value);
        }
        edit.commit();
    }

    @Override
    public void importPref(String key, SharedPreferences pref) {
        putValue(key, pref.getAll().get(key));
    }

    @Override
    public boolean updatePreferenceSummary(Context context, Preference preference, String key) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(getString(key, ""));
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        }
        return true;
    }
}
