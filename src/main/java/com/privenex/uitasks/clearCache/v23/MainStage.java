/*
 * First stage of the Android 6.0+ flow: opens the system app details screen for the target package
 * and holds OpenDetailAction, which clicks the storage entry to reach the screen handled by
 * DetailStage. showUi and reshowUi build the same details intent and differ only in the raw flag
 * value given to setFlags.
 */
package com.privenex.uitasks.clearCache.v23;

import android.content.Intent;
import android.net.Uri;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class MainStage extends TaskStage {
    public static String TAG = "MainStage";

    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";
    private String mAppPackage;

    public MainStage(UiTask uiTask, String appPackage){
        super(uiTask);
        mAppPackage = appPackage;

        addAction(new OpenDetailAction(this));
    }



    @Override
    public void reshowUi(){
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"reshowUi");

        if(Gtaf.isDebug()) LogHelper.log(TAG ,"id " +getTask().getId());


        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The Settings app identifies the target app through a package: URI built from the stored
        // package name.
        appDetailsIntent.setData(Uri.parse("package:" + mAppPackage));

        // setFlags overwrites any existing flags; this value differs from the one in showUi.
        appDetailsIntent.setFlags(1423048704);

        mContext.startActivity(appDetailsIntent);
    }

    @Override
    public void showUi(){
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"showUi");
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"id " +getTask().getId());

        Intent appDetailsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailsIntent.setData(Uri.parse("package:" + mAppPackage));

        appDetailsIntent.setFlags(1417707520);

        mContext.startActivity(appDetailsIntent);
    }


}
