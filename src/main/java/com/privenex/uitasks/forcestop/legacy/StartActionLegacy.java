package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class StartActionLegacy extends TaskAction {
    public static String TAG = "StartActionLegacy";
    static String STRING_RES_FORCE_STOP = "force_stop";
    public StartActionLegacy(TaskStage parent) {
        super(parent);
    }

    @Override
    protected TResult onExecute() {

        if (Gtaf.isDebug()) LogHelper.log(TAG, "onExecute ");
        AccessibilityNodeInfo btnForceStop = null;

        String btnText = getString(R.string.force_stop);

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "btnText "+btnText);

        btnForceStop = findButtonByText(btnText);

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "Button "+btnForceStop);

        if (btnForceStop==null){
            btnText = getSettingsString(STRING_RES_FORCE_STOP);

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "btnText2 " + btnText);

            btnForceStop = findButtonByText(btnText);

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "Button2 "+btnForceStop);

        }

        TResult result = TResult.keepStage();

        if (btnForceStop!=null){
            // A disabled button means the app is already stopped
            if (btnForceStop.isEnabled()){
                performClick(btnForceStop);
                result = TResult.success();

            }else {
                result = TResult.skipTask();
            }
            btnForceStop.recycle();


        } else {
            if (Gtaf.isDebug()) {
            }
        }

        return result;
    }


}
