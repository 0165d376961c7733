/*
 * Action for the storage screen in the Android 6.0+ flow that clicks the clear-cache button. Like
 * TriggerActionLegacy it tries this library's label first and the Settings app's
 * clear_cache_btn_text string second, returning success after a click and keepStage when neither
 * label matches a clickable node.
 */
package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class TriggerAction extends TaskAction{
    public static String TAG = "TriggerAction";
    static String STRING_RES_CLEAR_CACHE = "clear_cache_btn_text";


    public TriggerAction(TaskStage taskStage){
        super(taskStage);
    }


    @Override
    protected TResult onExecute(){
                String btnText = getString(R.string.clear_cache_btn_text);
                if(Gtaf.isDebug()) LogHelper.log(TAG ,"btnText "+ btnText);

                AccessibilityNodeInfo btn = findButtonByText(btnText);
                if(Gtaf.isDebug()) LogHelper.log(TAG ,"btn "+ btn);

                // fall back to the Settings app's own string
                if(null == btn){
                    btnText = getSettingsString(STRING_RES_CLEAR_CACHE);
                    // Unlike the logs around it, this line is written even when Gtaf.isDebug() is
                    // false.
                    LogHelper.log(TAG ,"btnText2 "+ btnText);
                    btn = findButtonByText(btnText);
                    if(Gtaf.isDebug()) LogHelper.log(TAG ,"btn2 "+ btn);
                }

                // keepStage stays the result unless a button was found and clicked.
                TResult res = TResult.keepStage();
                if(btn != null){
                    performClick(btn);
                    // Recycled only after performClick has used the node.
                    btn.recycle();
                    res = TResult.success();
                }
                else{
                    Gtaf.isDebug();
                }



        return res;
    }

}
