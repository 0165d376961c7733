/*
 * Action that finds the storage entry on the app details screen and clicks it. It looks for a row
 * whose title view carries the storage label, first in this library's translation and then in the
 * Settings app's own storage_label string, and reports success only after a click.
 */
package com.privenex.uitasks.clearCache.v23;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.R;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;
import com.privenex.uitasks.TaskStage;

public class OpenDetailAction extends TaskAction {
    public static String TAG = "OpenDetailAction";
    static String STRING_RES_STORAGE = "storage_label";


    public OpenDetailAction(TaskStage taskStage){
        super(taskStage);
    }

    @Override
    protected TResult onExecute(){
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"onExecute ");

        TResult res = TResult.keepStage();

        //-------------
        //Open storage
        //-------------
        String text = getString(R.string.storage_label);
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"storageLabel text "+ text);
        // The label sits in a child view with id android:id/title, so the click target sought is
        // the panel holding it rather than the text node.
        AccessibilityNodeInfo panel = findClickablePanelByChildText(text,"android:id/title");
        if(Gtaf.isDebug()) LogHelper.log(TAG ,"panel "+ panel);
        if(null == panel){
            text = getSettingsString(STRING_RES_STORAGE);
            if(Gtaf.isDebug()) LogHelper.log(TAG ,"storageLabel2 text "+ text);
            // Second try with the Settings app's label, read by entry name, for devices whose
            // wording differs from this library's resource.
            panel = findClickablePanelByChildText(text,"android:id/title");
            if(Gtaf.isDebug()) LogHelper.log(TAG ,"pane2 "+ panel);
        }

        if(panel != null){
            // The panel is clicked first and recycled only afterwards.
            performClick(panel);
            res = TResult.success();
            panel.recycle();
        }
        else{
            Gtaf.isDebug();
        }



        return res;
    }


}
