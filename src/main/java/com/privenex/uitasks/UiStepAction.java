package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.SystemLocaleHelper;

import java.util.List;

public abstract class UiStepAction {

    public final Context context = AppContextHolder.context;
    public UiStep step;
    public int eventType;
    public AccessibilityNodeInfo node;
    public UiStepAction(UiStep step) {
        this.step = step;
        eventType = -1;
    }

    public static String getString(int res) {
        try {
            return LocaleContextWrapper.createLocaleContext(AppContextHolder.context,
                    SystemLocaleHelper.getSystemLocale()).getResources().getString(res);
        } catch (final Exception exception) {
            return null;
        }
    }

    public final AccessibilityNodeInfo findClickableById(String id) {

        AccessibilityNodeInfo result = null;
        List<AccessibilityNodeInfo> nodes = this.node.findAccessibilityNodeInfosByViewId(id);
        for (AccessibilityNodeInfo item : nodes) {

            if (result == null && item.isClickable()) {
                result = item;
            } else {
                // only the first clickable node is kept, release the others
                item.recycle();
            }

        }

        return result;
    }

    public final AccessibilityNodeInfo findClickableByText(String text) {

        AccessibilityNodeInfo result = null;
        List<AccessibilityNodeInfo> nodes = this.node.findAccessibilityNodeInfosByText(text);
        for (AccessibilityNodeInfo item : nodes) {

            if (result == null && item.isClickable()) {
                result = item;
            } else {
                // only the first clickable node is kept, release the others
                item.recycle();
            }

        }

        return result;
    }

    public abstract TaskResult execute();

    public void onFinish(boolean success) {

    }
}
