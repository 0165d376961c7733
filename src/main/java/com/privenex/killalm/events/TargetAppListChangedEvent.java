/*
 * Carries a package name, which stays an empty string when the no-argument constructor is used.
 */
package com.privenex.killalm.events;

public class TargetAppListChangedEvent {


    private String mPackage="";


    public TargetAppListChangedEvent() {
    }
    public TargetAppListChangedEvent(String pkg) {
        mPackage = pkg;
    }


    public String getPackage() {
        return mPackage;
    }




}
