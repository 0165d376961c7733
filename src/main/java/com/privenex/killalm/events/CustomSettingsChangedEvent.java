/*
 * Carries a single package name, set only by the constructor and exposed through getPackage.
 */
package com.privenex.killalm.events;

public class CustomSettingsChangedEvent {

    private String mPackage;


    public CustomSettingsChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
