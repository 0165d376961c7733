package com.privenex.uitasks.forcestop.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class ConfirmActionLegacy extends TaskAction {
    public static String TAG = "ConfirmActionLegacy";
    static String RES_ID_BUTTON_1 = "android:id/button1";
    static String STRING_RES_FORCE_STOP = "force_stop";

    public ConfirmActionLegacy(TaskStage parent) {
        super(parent);
    }

    @Override
    protected TResult onExecute() {
        LogHelper.log(TAG, "onExecute ");

        AccessibilityNodeInfo btnConfirm = null;
        String btnText = getSystemString(android.R.string.ok);

        if (Gtaf.isDebug())
            LogHelper.log(TAG, "btnText " + btnText);

        btnConfirm = findButtonByText(btnText);
        if (btnConfirm==null) {
            btnText = getString(R.string.force_stop);

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "btnText 2 " + btnText);

            btnConfirm = findButtonByText(btnText);
        }

        if (btnConfirm==null) {
            btnText = getSystemString(android.R.string.yes);

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "btnText 3 " + btnText);

            btnConfirm = findButtonByText(btnText);
        }

        if (btnConfirm==null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);

            if (Gtaf.isDebug())
                LogHelper.log(TAG, "btnText 4 " + btnText);

            btnConfirm = findButtonByText(btnText);

        }

        if (btnConfirm==null)
            btnConfirm = findButtonById(RES_ID_BUTTON_1);


        if (Gtaf.isDebug() & btnConfirm!=null) {
            LogHelper.log(TAG, "Button found");
        }

        if (btnConfirm != null) {
            if (Gtaf.isDebug())
                LogHelper.log(TAG, "btn text " + btnConfirm.getText());

            if (btnConfirm.isEnabled()) {
                performClick(btnConfirm);
                btnConfirm.recycle();
                return TResult.success();
            }else {
                btnConfirm.recycle();
            }

        } else {
            if (Gtaf.isDebug()) {

            }
        }
        return TResult.keepStage();

    }
}
