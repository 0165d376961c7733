package com.privenex.uitasks.forcestop;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;
import com.privenex.uitasks.forcestop.legacy.ConfirmActionLegacy;

public class ConfirmStage extends TaskStage {
    public static String TAG = "ConfirmStage";

    private static final String WINDOW_CLASS_1 = "android.app.AlertDialog";
    private static final String WINDOW_CLASS_2 = "android.app.Dialog";
    private static final String WINDOW_CLASS_3 = "android.app.Dialog";


    public ConfirmStage(UiTask parent) {
        super(parent);
        addAction(new ConfirmActionLegacy(this));
    }

    @Override
    public void reshowUi() {
        getTask().moveToPrevStage();
    }

}
