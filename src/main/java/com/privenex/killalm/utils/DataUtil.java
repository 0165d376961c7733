/*
 * Holds a fixed list of keyboard app package names and an entry point for loading the apps that
 * are initially excluded.
 */
package com.privenex.killalm.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {




    /**
     * Builds a new mutable list on each call, so a caller may change it without affecting later
     * calls. The entries keep the order of the adds below, and duplicates are not filtered.
     */
    static private List<String> keyboardApps()
    {
        List<String> apps = new ArrayList<String>();

        apps.add("com.syntellia.fleksy.keyboard");
        apps.add("com.google.android.inputmethod.latin");
        apps.add("com.cootek.smartinputv5");
        apps.add("com.touchtype.swiftkey");
        apps.add("com.nuance.swype.dtc");
        apps.add("com.jb.gokeyboard");
        apps.add("com.nuance.swype.trial");
        apps.add("com.nuance.swype");
        apps.add("com.touchtype.swiftkey.beta");
        apps.add("com.qisiemoji.inputmethod");
        apps.add("com.pinssible.fancykey");

        return apps;
    }

    public static void loadInitialExcludedApps(Context context)
    {
        List<String> apps = new ArrayList<String>();
    }



}
