package com.privenex.killalm.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.privenex.killalm.db.AppEntity;
import com.privenex.taflib.helpers.LauncherHelper;

public class TargetAppEntry {
    public static String TAG = "TargetAppEntry";

    private final AppEntity mEntity;
    private final String mLabel;
    private final Drawable mIcon;

    public TargetAppEntry(Context context, AppEntity entity) {
        mEntity = entity;
        mLabel = LauncherHelper.getAppName(context, entity.getPackage());
        mIcon = LauncherHelper.getAppIcon(context, entity.getPackage());
    }

    public String getPackage() {
        return mEntity.getPackage();
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
