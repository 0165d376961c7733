package com.privenex.uitasks;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;

import java.util.List;

public class TaskAction {
    public static String TAG = TaskAction.class.getSimpleName();
    protected Context mContext = UiTaskLib.getContext();

    TaskStage mStage;
    protected UiTaskManager mManager;
    protected AccessibilityNodeInfo mRoot;
    boolean mRunning;

    public TaskAction(TaskStage stage) {
        mStage = stage;
        mManager = mStage.getManager();
        mRunning = true;

    }

    static public int getSystemStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", UiTaskUtil.PACKAGE_SYSTEM);
    }

    protected void describeView() {
        UiTaskUtil.traverseNode(mRoot);
    }

    public TResult execute(AccessibilityNodeInfo root) {
        mRoot = root;

        TResult res = onExecute();

        mRoot = null;
        return res;
    }

    protected AccessibilityNodeInfo findButtonById(String id) {
        return UiTaskUtil.findButtonById(mRoot, id);
    }

    protected AccessibilityNodeInfo findButtonByText(String text) {
        return UiTaskUtil.findButtonByText(mRoot, text);
    }

    protected AccessibilityNodeInfo findClickablePanelByChildText(String text) {
        return UiTaskUtil.findClickablePanelByChildText(mRoot, text);
    }

    protected AccessibilityNodeInfo findClickablePanelByChildText(String anchor, String type) {
        return UiTaskUtil.findClickablePanelByChildTextAndResourceName(mRoot, anchor, type);
    }

    protected AccessibilityNodeInfo findSettingsButtonById(String id) {
        String stockAndroidId = "com.android.settings:id/" + id;

        AccessibilityNodeInfo res = null;
        res = UiTaskUtil.findButtonById(mRoot, stockAndroidId);
        if (res == null) {
            stockAndroidId = "android:id/" + id;
            res = UiTaskUtil.findButtonById(mRoot, stockAndroidId);
        }

        return res;

    }


    protected List<AccessibilityNodeInfo> findSettingsNodesById(String id) {
        return findSettingsNodesById(mRoot, id);

    }

    protected List<AccessibilityNodeInfo> findSettingsNodesById(AccessibilityNodeInfo root, String id) {
        String stockAndroidId = "com.android.settings:id/" + id;


        List<AccessibilityNodeInfo> res = root.findAccessibilityNodeInfosByViewId(stockAndroidId);
        if (res.isEmpty()) {
            stockAndroidId = "android:id/" + id;
            res = root.findAccessibilityNodeInfosByViewId(stockAndroidId);
        }

        return res;

    }


    protected AccessibilityNodeInfo findTextViewByText(String text) {
        return UiTaskUtil.findTextViewByText(mRoot, text);
    }

    public Context getContext() {
        return mContext;
    }

    public UiTaskManager getManager(){
        return getStage().getManager();
    }

    protected AccessibilityNodeInfo getRoot() {
        return mRoot;
    }

    public TaskStage getStage() {
        return mStage;
    }

    protected String getString(int resId) {
        Context context = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
        Resources res = context.getResources();
        return res.getString(resId);

    }
    protected String getSettingsString(String name) {
        return UiTaskUtil.getString(name, UiTaskUtil.PACKAGE_SETTINGS);
    }

    protected String getSystemString(String name) {

        Context context = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());


        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", UiTaskUtil.PACKAGE_SYSTEM);

        return id == 0 ? "" : res.getString(id);
    }

    protected String getSystemString(int resId) {
        Context context = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
        Resources res = context.getResources();

        return res.getString(resId);
    }


    public void initialize(){

    }

    public synchronized  boolean isRunning() {
        return mRunning;
    }

    protected TResult onExecute() {
        return null;
    }

    protected void performClick(AccessibilityNodeInfo node) {
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }


    public synchronized void release(){
        mRunning = false;
        mManager = null;
        mStage = null;
    }

    protected void searchAllButtons(AccessibilityNodeInfo root, List<AccessibilityNodeInfo> buttons, List<String> excludedButtons) {
        UiTaskUtil.searchAllButtons(root, buttons, excludedButtons);
    }

    protected AccessibilityNodeInfo searchButtonByText(String text) {
        return UiTaskUtil.searchButtonByText(mRoot, text);
    }

    protected AccessibilityNodeInfo searchButtonNotHavingText(List<String> text) {
        return UiTaskUtil.searchButtonNotHavingText(mRoot, text);
    }

    protected AccessibilityNodeInfo searchPanelByChildText(String anchor) {
        return UiTaskUtil.searchPanelByChildText(mRoot, anchor);
    }


}
