/*
 * Holds a preferences file name, key and int. When run, it writes them through PrefsEditor's
 * file-taking put, on the executing thread.
 */
package com.privenex.taflib.helpers;

public final class PutIntFileTask implements Runnable {
    public final String fileName;
    public final String key;
    public final PrefsEditor mPrefEditor;
    public final int value;

    public PutIntFileTask( PrefsEditor prefs, String file, String key, int value) {
        mPrefEditor = prefs;
        this.fileName = file;
        this.key = key;
        this.value = value;
    }

    public final void run() {

        this.mPrefEditor.put(fileName, key, value);
    }
}
