/*
 * Action that finds the clear-cache button by its label and clicks it. The label comes first from
 * this library's own string resource and, if no clickable node carries it, from the Settings app's
 * resource of the same entry name; the result is success after a click and keepStage otherwise.
 */
package com.privenex.uitasks.clearCache.legacy;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class TriggerActionLegacy  extends TaskAction {
    public static String TAG = "TriggerActionLegacy";
    static String STRING_RES_CLEAR_CACHE = "clear_cache_btn_text";


    public TriggerActionLegacy(TaskStage taskStage){
        super(taskStage);
    }


    @Override
    protected TResult onExecute(){
                //------------------------------------------
                //Clear cache maybe next window (Android<6)
                //------------------------------------------
                String btnText = getString(R.string.clear_cache_btn_text);
                if(Gtaf.isDebug()) LogHelper.log(TAG ,"btnText "+ btnText);

                AccessibilityNodeInfo btn = findButtonByText(btnText);
                if(Gtaf.isDebug()) LogHelper.log(TAG ,"btn "+ btn);

                // fall back to the Settings app's own string
                if(null == btn){
                    // The entry name is looked up in the Settings app, so a device whose Settings
                    // label differs from this library's translation can still be matched.
                    btnText = getSettingsString(STRING_RES_CLEAR_CACHE);
                    if(Gtaf.isDebug()) LogHelper.log(TAG ,"btnText2 "+ btnText);
                    btn = findButtonByText(btnText);
                    if(Gtaf.isDebug()) LogHelper.log(TAG ,"btn2 "+ btn);
                }

                // keepStage is what the action returns when neither label finds a clickable node.
                TResult taskRes = TResult.keepStage();
                if(btn != null){
                    performClick(btn);
                    // The node is recycled only after performClick has used it.
                    btn.recycle();

                    taskRes = TResult.success();
                }
        return taskRes;
    }

}
