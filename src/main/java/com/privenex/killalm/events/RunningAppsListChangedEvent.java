/*
 * Holds a package name that defaults to an empty string when built without an argument.
 */
package com.privenex.killalm.events;

public class RunningAppsListChangedEvent {

    private String mPackage="";


    public RunningAppsListChangedEvent() {
    }

    public RunningAppsListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
