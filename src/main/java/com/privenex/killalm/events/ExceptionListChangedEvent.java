/*
 * Carries a package name; the no-argument constructor leaves it as an empty string, not null.
 */
package com.privenex.killalm.events;

public class ExceptionListChangedEvent {

    private String mPackage="";


    public ExceptionListChangedEvent() {
    }

    public ExceptionListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
