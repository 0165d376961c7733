package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.UiTask;

public class ForceStopTask extends UiTask {
    public static String TAG = "ForceStopTask";
    String mId;
    public ForceStopTask(String appPackage) {
        super();
        mId = appPackage;
        addStage(new MainStage(this, appPackage));
        addStage(new ConfirmStage(this));
    }

    @Override
    public String getId() {
        return mId;
    }
}
