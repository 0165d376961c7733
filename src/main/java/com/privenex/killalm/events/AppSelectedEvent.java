/*
 * Holds one package name, given at construction and read back through getPackage.
 */
package com.privenex.killalm.events;

public class AppSelectedEvent {

    private String mPackage;


    public AppSelectedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }




}
