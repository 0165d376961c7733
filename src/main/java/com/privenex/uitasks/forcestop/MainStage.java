package com.privenex.uitasks.forcestop;

import android.content.Intent;
import android.net.Uri;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.StartActionLegacy;

public class MainStage extends TaskStage {
    public static String TAG = "MainStage";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    private String mAppPackage;

    public MainStage(UiTask parent,  String appPackage) {
        super(parent);
        mAppPackage = appPackage;
        addAction(new StartActionLegacy(this));
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        if (Gtaf.isDebug() && getTask() != null)
            LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Combined activity launch flags (0x54D20000)
        intent.setFlags(1423048704);

        mContext.startActivity(intent);
    }

    @Override
    public void showUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug())
            LogHelper.log(TAG, "id " + getTask().getId());

        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Combined activity launch flags (0x54808000)
        intent.setFlags(1417707520);

        mContext.startActivity(intent);
    }
}
