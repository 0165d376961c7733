/*
 * Holds a package name, which is an empty string unless one is passed to the constructor.
 */
package com.privenex.killalm.events;

public class PerAppListChangeddEvent {

    private String mPackage = "";


    public PerAppListChangeddEvent() {
    }

    public PerAppListChangeddEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
