/*
 * Runs one-time upgrade steps chosen by the version being upgraded from. A failing step is
 * swallowed, so the caller continues.
 */
package com.privenex.killalm.utils;

public class UpdateUtil {

    static public void runUpdates(int fromVersion, int toVersion)
    {
        // Only installs older than 201 run update201.
        if(fromVersion < 201)
        {
            try {
                update201();
            }catch (Exception e){}
        }
    }

    static public void update201()
    {
    }



}
