/*
 * Holds a key and float, and when run writes them through PrefsEditor's put without a file name,
 * on the executing thread.
 */
package com.privenex.taflib.helpers;

public final class PutFloatTask implements Runnable {
    public final String key;
    public final PrefsEditor mPrefEditor;
    public final float value;

    public PutFloatTask( PrefsEditor prefs, String key, float value) {
        mPrefEditor = prefs;
        this.key = key;
        this.value = value;
    }

    public final void run() {

        this.mPrefEditor.put(key, value);
    }
}
