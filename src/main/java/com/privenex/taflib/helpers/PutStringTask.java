/*
 * Deferred string write: when run, it calls put(key, value) on the captured PrefsEditor, on
 * whatever thread runs it.
 */
package com.privenex.taflib.helpers;

public final class PutStringTask implements Runnable {
    public final PrefsEditor prefs;
    public final String key;
    public final String value;

    public PutStringTask(PrefsEditor prefs, String key, String value) {
        this.prefs = prefs;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        this.prefs.put(this.key, this.value);
    }
}
