package com.privenex.uitasks;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityHelper {

    public static AccessibilityNodeInfo findClickableByText(final AccessibilityNodeInfo root, final String text) {

        if (root == null) {
            return null;
        }

        if (text.equalsIgnoreCase(root.getText() + "")) {
            AccessibilityNodeInfo target = root;
            while (!target.isClickable() && target.getParent() != null) {
                target = target.getParent();
            }

            if (target.isClickable()) return target;
        } else {
            if (root.getChildCount() > 0) {
                AccessibilityNodeInfo child;
                for (int i = 0; i < root.getChildCount(); i++) {
                    child = findClickableByText(root.getChild(i), text);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    public static void checkCode(int eventType) {
        if (eventType != AccessibilityEvent.TYPE_VIEW_CLICKED && eventType != AccessibilityEvent.TYPE_VIEW_LONG_CLICKED) {
            switch (eventType) {
                default:
                    break;
            }
        }
    }
}
