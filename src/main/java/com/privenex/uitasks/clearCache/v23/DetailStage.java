/*
 * Second stage of the Android 6.0+ flow, holding only TriggerAction to press the clear-cache
 * button; it overrides neither showUi nor reshowUi, leaving both to TaskStage.
 */
package com.privenex.uitasks.clearCache.v23;

import com.privenex.uitasks.TaskStage;
import com.privenex.uitasks.UiTask;

public class DetailStage extends TaskStage {
    public static String TAG = "DetailStage";
    private static final String WINDOW_CLASS = "com.android.settings.SubSettings";


    public DetailStage(UiTask uiTask){
        super(uiTask);

        addAction(new TriggerAction(this));
    }


}
