package com.privenex.killalm.pro;

import android.content.Context;

import com.privenex.killalm.App;
import com.privenex.killalm.R;

public class ProHelper {
    public static String TAG = "ProHelper";

    public static void applyProState(boolean pro) {
        App.setPro(pro);
    }

    public static String getAppTitle(Context context) {
        return getAppTitle(context, App.isPro());
    }

    public static String getAppTitle(Context context, boolean pro) {
        return context.getString(pro ? R.string.app_name_pro : R.string.app_name);
    }
}
