/*
 * Carries an optional package name: the no-argument form keeps the empty-string default, never
 * null.
 */
package com.privenex.killalm.events;

public class PersistentAppsListChangedEvent {

    private String mPackage="";


    public PersistentAppsListChangedEvent() {
    }

    public PersistentAppsListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
