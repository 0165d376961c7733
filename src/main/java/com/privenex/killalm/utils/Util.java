package com.privenex.killalm.utils;

import com.privenex.killalm.App;
import com.privenex.taflib.helpers.LauncherHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Util {
    public static String TAG = "Util";

    public static List<String> sortAppsAlpha(final Map<String, String> apps) {
        List<String> packages = new ArrayList<>(apps.keySet());
        final Collator collator = Collator.getInstance();
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(apps.get(a), apps.get(b));
            }
        });
        return packages;
    }

    public static List<String> sortAppsAlpha(List<String> packages) {
        final Collator collator = Collator.getInstance();
        Collections.sort(packages, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return collator.compare(LauncherHelper.getAppName(App.getContext(), a),
                        LauncherHelper.getAppName(App.getContext(), b));
            }
        });
        return packages;
    }
}
