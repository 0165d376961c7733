/*
 * Holds a preferences file name, key and float. When run, it writes them through PrefsEditor's
 * file-taking put, on whichever thread executes it.
 */
package com.privenex.taflib.helpers;

public final class PutFloatFileTask implements Runnable {
    public final String fileName;
    public final String key;
    public final PrefsEditor mPrefEditor;
    public final float value;

    public PutFloatFileTask( PrefsEditor prefs, String file, String key, float value) {
        mPrefEditor = prefs;
        this.fileName = file;
        this.key = key;
        this.value = value;
    }

    public final void run() {

        this.mPrefEditor.put(fileName, key, value);
    }
}
