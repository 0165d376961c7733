/*
 * Abstract base for a preference store whose subclasses supply the typed reads and writes,
 * optionally addressed to a named file. The constructor takes the context held in
 * StateHolder.contextRef and starts a dedicated HandlerThread. Each putAsync overload posts a task
 * to that thread's Handler, so writes leave the caller's thread and run one at a time in posting
 * order. Change listeners are kept in a list that is locked on its own monitor.
 * migrateFromSharedPreferences passes every entry of the platform SharedPreferences file named by
 * getSharedPreferencesName through importPref.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.preference.Preference;

import collections.WeakList;
import state.StateHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class PrefsEditor {

    public static String TAG = "PrefBase";

    protected List<String> mDisabledCallbackKeys;
    /**
     * Handler bound to mThread's looper; volatile so that other threads see the value written in
     * the constructor.
     */
    protected volatile Handler mAsyncHandler;
    protected Context mContext;
    protected volatile HandlerThread mThread;
    /**
     * Registered PrefChangeListener objects; every access shown here synchronizes on this list.
     */
    protected WeakList mPrefsListeners;

    public abstract String getSharedPreferencesName();

    public abstract boolean updatePreferenceSummary(Context context, Preference preference, String key);

    public abstract boolean getBoolean(String key, boolean defValue);

    public abstract boolean getBoolean(String filename, String key, boolean defValue);

    public abstract int getInt(String key, int defValue);

    public abstract String getString(String key, String defValue);

    public abstract void exportPrefs(final SharedPreferences pref);

    public abstract void importPref(String key, final SharedPreferences pref);

    /**
     * Opens the platform SharedPreferences file with this store's name in private mode and hands
     * each key, together with that file, to importPref. An empty file imports nothing. Needs
     * mContext to be non-null.
     */
    public void migrateFromSharedPreferences() {
        SharedPreferences oldPref = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        for (String key : oldPref.getAll().keySet()) {
            importPref(key, oldPref);
        }
    }

    /**
     * By default nothing is exported and the result is an empty string; subclasses can override
     * this.
     */
    public String exportToString() {
        return "";
    }

    /**
     * By default the content is ignored.
     */
    public void importFromString(String content) {
    }

    public String getName() {
        return getSharedPreferencesName();
    }

    public void addPrefsListener(PrefChangeListener listener) {
        synchronized (this.mPrefsListeners) {
            this.mPrefsListeners.register(listener);
        }
    }

    public void removePrefsListener(PrefChangeListener listener) {
        synchronized (this.mPrefsListeners) {
            this.mPrefsListeners.unregister(listener);
        }
    }

    public abstract void put(String key, boolean value);

    public abstract void put(String key, float value);

    public abstract void put(String key, int value);

    public abstract void put(String key, long value);

    public abstract void put(String key, String value);

    public abstract void put(String key, Set<String> value);

    public abstract void put(String filename, String key, boolean value);

    public abstract void put(String filename, String key, float value);

    public abstract void put(String filename, String key, int value);

    public abstract void put(String filename, String key, long value);

    public abstract void put(String filename, String key, String value);

    /**
     * The context stays null when StateHolder.contextRef is unset or its referent is gone. The
     * thread must be started before getLooper is called, and only then can the Handler be built on
     * that looper.
     */
    public PrefsEditor() {
        WeakReference weakReference = StateHolder.contextRef;
        Context context = null;
        if (weakReference != null) {
            context = (Context) weakReference.get();
        }
        this.mContext = context;
        this.mThread = new HandlerThread("");
        this.mThread.start();
        this.mAsyncHandler = new Handler(this.mThread.getLooper());
        this.mPrefsListeners = new WeakList();
        this.mDisabledCallbackKeys = new ArrayList();
    }

    /**
     * Posts the write to the worker thread and returns at once. A single thread drains the queue,
     * so writes posted from one thread are applied in call order. If mAsyncHandler is null, the
     * value is dropped.
     */
    public void putAsync(String key, boolean value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutBooleanTask(this, key, value));
        }
    }

    public void putAsync(String key, int value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutIntTask(this, key, value));
        }
    }

    public void putAsync(String key, float value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutFloatTask(this, key, value));
        }
    }

    public void putAsync(String key, long value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutLongTask(this, key, value));
        }
    }

    /**
     * The posted PutStringTask calls put(key, value) on the worker thread.
     */
    public void putAsync(String key, String value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutStringTask( this, key, value));
        }
    }

    /**
     * The overloads that take a filename follow the same pattern and pass filename on to the
     * posted task.
     */
    public void putAsync(String filename, String key, boolean value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutKeyedBooleanTask(this, filename, key, value));
        }
    }


    public void putAsync(String filename, String key, int value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutIntFileTask(this, filename, key, value));
        }
    }

    public void putAsync(String filename, String key, float value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutFloatFileTask(this, filename, key,value));
        }
    }

    public void putAsync(String filename, String key, long value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutLongFileTask(this, filename, key, value));
        }
    }

    public void putAsync(String filename, String key, String value) {
        if (this.mAsyncHandler != null) {
            this.mAsyncHandler.post(new PutStringFileTask( this, filename, key, value));
        }
    }



}
