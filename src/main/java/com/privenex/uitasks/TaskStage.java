package com.privenex.uitasks;

import android.content.Context;
import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskStage {
    public static String TAG = "TaskStage";
    static public int RESHOW_STAGE_MAX_COUNT = 5;
    static public int STAGE_DELAY_BEFORE_ACTIONS = 100;

    protected boolean mCompleted;
    boolean mRunning;
    protected UiTask mTask;
    protected Context mContext;
    protected List<TaskAction> mActions = new ArrayList();
    protected long mDelayBeforeActions;
    protected int mReshowCount;
    String mPackageName;
    String mWindowClass;

    Bundle mExtras = new Bundle();

    public TaskStage(UiTask parent) {
        mRunning = false;
        mCompleted = false;
        mContext =  UiTaskLib.getContext();
        mDelayBeforeActions = STAGE_DELAY_BEFORE_ACTIONS;
        mReshowCount = 0;
        mTask = parent;
        mWindowClass = "";
        mPackageName = "";

    }

    public void addAction(int index, TaskAction action) {
        mActions.add(index, action);
    }

    public void addAction(TaskAction action){
        mActions.add(action);
    }


    public boolean canReshowUi(){
        return true;
    }

    public TResult execute(String pkg, String clsName, AccessibilityNodeInfo root) {
        TResult res;
        try {
            if(Gtaf.isDebug())LogHelper.log(TAG, "execute ");
            res = executeActions(pkg, clsName, root);

            if(!res.getSuccess() && pkg != null && !pkg.equalsIgnoreCase("com.android.settings")
                    && canReshowUi()
                    && PackageHelper.isUserActivity(mContext, pkg, clsName)
                    && !getManager().getLaunchers().contains(pkg)){
                mReshowCount++;
                if(Gtaf.isDebug())LogHelper.log(TAG, "mReshowCount " + mReshowCount);

                if(mReshowCount <=  RESHOW_STAGE_MAX_COUNT){
                    getManager().post(new Runnable() {
                        @Override
                        public void run() {
                            if(!isRunning()) return;
                            reshowUi();

                        }
                    });
                }
                else {
                    getManager().notifyAppLockDetected(pkg);
                }
            }

        }
        catch (Exception e) {
            LogHelper.logx(e);
            res = new TResult(false);
        }

        return res;
    }



    protected TResult executeActions(String pkg, String clsName, AccessibilityNodeInfo root){
        if(Gtaf.isDebug())LogHelper.log(TAG, "executeActions ");

        mWindowClass = clsName;
        mPackageName = pkg;

        for(TaskAction action : mActions){
            TResult res = action.execute(root);

            if(res.getSkipActions()) {
                return new TResult(true);
            }
            else if(res.getKeepStage()) {
                return res;
            }
            else if(res.getSkipTask()) {
                return res;
            }
            else if(res.getSkipStage()) {
                return res;
            }
            else if(!res.getSuccess()) {
                return res;
            }

        }

        return new TResult(true);
    }

    public List<TaskAction> getActions() {
        return mActions;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    public UiTaskManager getManager(){
        return mTask.getManager();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public TaskStage getPreviousStage() {
        return getTask().getPreviousStage();
    }

    public UiTask getTask() {
        return mTask;
    }

    public String getWindowClass() {
        return mWindowClass;
    }

    public void initialize(){
        for(TaskAction action : mActions) {
            action.initialize();
        }
    }


    public boolean isCompleted() {
        return mCompleted;
    }

    public boolean isRunning() {
        return mRunning;
    }





    public void release(){
        if(mRunning) stop();

        for(TaskAction action : mActions) {
            action.release();
        }

        mTask = null;
    }

    public void removeAction(TaskAction action) {
        mActions.remove(action);
    }

    public void reshowUi(){

    }

    public void showUi(){

    }

    public boolean start(){
        mRunning = true;
        try{
            showUi();
        }
        catch (Exception e){
            LogHelper.logx(e);
            return false;
        }
        return true;
    }

    public void stop(){
        mRunning = false;
    }

}
