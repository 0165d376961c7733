package elrotro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.graphics.Rect;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.killalm.R;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.SystemLocaleHelper;
import com.privenex.uitasks.AccessibilityHelper;
import com.privenex.uitasks.AppContextHolder;
import com.privenex.uitasks.TaskResult;
import com.privenex.uitasks.UiStep;
import com.privenex.uitasks.UiStepAction;

import state.StateHolder;
import stages.ForceStopTask;
import stages.MainStage;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ConfirmActionLegacy extends UiStepAction {
    public static final String btnTextKey = ConfirmActionLegacy.class.getSimpleName() + "propBtnString";
    public static final String btnIdKey = ConfirmActionLegacy.class.getSimpleName() + "propBtnId";
    public static final String useFindButtonKey = ConfirmActionLegacy.class.getSimpleName() + "propUseFindButtonMethod";
    public static final String taskSuccessfulKey = ConfirmActionLegacy.class.getSimpleName() + "propTaskSuccessful";


    public ConfirmActionLegacy(UiStep step) {
        super(step);
    }

    @Override
    public final TaskResult execute() {
        TaskResult result = null;
        AccessibilityNodeInfo nodeInfo = null;
        Set<String> confirmBtnStrings = new LinkedHashSet<String>();
        MainStage mainStage = (MainStage) step.task.steps.get(MainStage.TAG);


        Rect settingsNodeRect = mainStage.settingsNodeRect;


        String confirmText = null;
        String confirmId = null;

        if (node != null) {
            boolean supportMultiWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (supportMultiWindow && node.getWindowId() > 0) {
                supportMultiWindow = true;
            } else {
                supportMultiWindow = false;
            }


            confirmText = step.manager.extras.getString(btnTextKey, null);
            if (confirmText != null) {
                boolean useFind = step.manager.extras.getBoolean(useFindButtonKey, true);
                if (useFind) {
                    nodeInfo = findClickableByText(confirmText);
                } else {
                    nodeInfo = AccessibilityHelper.findClickableByText(node, confirmText);
                }
            } else {
                confirmId = step.manager.extras.getString(btnIdKey, null);
                if (confirmId != null) {
                    nodeInfo = findClickableById(confirmId);
                } else {
                    String forceStopText = step.manager.extras.getString(StartActionLegacy.forceStopBtnTextKey, null);
                    confirmBtnStrings.add(forceStopText);
                    // stays null when the system string can't be loaded
                    String okText = null;
                    try {
                        okText = LocaleContextWrapper.createLocaleContext(AppContextHolder.context,
                                SystemLocaleHelper.getSystemLocale()).getResources().getString(android.R.string.ok);
                    } catch (Exception e) {
                    }
                    confirmBtnStrings.add(okText);
                    String yesText = null;
                    try {
                        yesText = LocaleContextWrapper.createLocaleContext(AppContextHolder.context,
                                SystemLocaleHelper.getSystemLocale()).getResources().getString(android.R.string.yes);
                    } catch (Exception e) {
                    }
                    confirmBtnStrings.add(yesText);
                    confirmBtnStrings.add(getString(R.string.okay));
                    confirmBtnStrings.add(getString(R.string.okay2));
                    confirmBtnStrings.add(getString(R.string.yes));
                    confirmBtnStrings.add(getString(R.string.yes2));
                    confirmBtnStrings.add("OK");

                    for (String btnText : confirmBtnStrings) {
                        if (btnText == null) continue;

                        nodeInfo = findClickableByText(btnText);
                        if (StateHolder.isEnabled()) {
                        }
                        if (nodeInfo != null) {
                            Rect rect = new Rect();
                            nodeInfo.getBoundsInScreen(rect);

                            // a match lying exactly on the previously clicked button is a stale node,
                            // unless the event is a window state change or multi-window is in use
                            if (this.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && !supportMultiWindow && !rect.isEmpty() && rect.equals(settingsNodeRect)) {
                                nodeInfo = null;
                                continue;
                            }

                            step.manager.extras.putBoolean(useFindButtonKey, true);
                            step.manager.extras.putString(btnTextKey, btnText);
                            break;
                        }
                    }

                    if (nodeInfo == null) {
                        for (String btnText : confirmBtnStrings) {
                            if (btnText == null) continue;
                            nodeInfo = AccessibilityHelper.findClickableByText(node, btnText);
                            if (StateHolder.isEnabled()) {
                            }
                            if (nodeInfo != null) {
                                Rect rect = new Rect();
                                nodeInfo.getBoundsInScreen(rect);

                                // a match lying exactly on the previously clicked button is a stale node,
                                // unless the event is a window state change or multi-window is in use
                                if (this.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && !supportMultiWindow && !rect.isEmpty() && rect.equals(settingsNodeRect)) {
                                    nodeInfo = null;
                                    continue;
                                }


                                step.manager.extras.putBoolean(useFindButtonKey, false);
                                step.manager.extras.putString(btnTextKey, btnText);
                                break;
                            }
                        }
                    }

                    // find the default button
                    if (nodeInfo == null) {
                        // try the settings app's id first, then the framework's; button ids don't swap with the layout direction
                        nodeInfo = findClickableById("com.android.settings:id/button1");
                        if (nodeInfo != null) {
                            step.manager.extras.putString(btnIdKey, "com.android.settings:id/button1");
                        } else {
                            nodeInfo = findClickableById("android:id/button1");
                            if (nodeInfo != null) {
                                step.manager.extras.putString(btnIdKey, "android:id/button1");
                            }
                        }
                    }
                }
            }
        }

        if (StateHolder.isEnabled()) {
            AccessibilityHelper.checkCode(this.eventType);
        }
        if (nodeInfo != null) {
            if (StateHolder.isEnabled()) {
                nodeInfo.getWindowId();
            }
            // a disabled button can't be clicked, try again later
            if (nodeInfo.isEnabled()) {

                if (((ForceStopTask) step.task).monitorContentChanges) {
                    // Stop listening for window content changes.
                    WeakReference serviceRef = step.manager.serviceRef;
                    if (serviceRef != null) {
                        AccessibilityService aService = (AccessibilityService) serviceRef.get();
                        if (aService != null) {
                            AccessibilityServiceInfo serviceInfo = aService.getServiceInfo();
                            if (serviceInfo != null) {
                                serviceInfo.eventTypes = serviceInfo.eventTypes & ~AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
                                aService.setServiceInfo(serviceInfo);
                            }
                        }
                    }
                    step.handler.removeCallbacksAndMessages(null);

                }
                step.windowId = nodeInfo.getWindowId();

                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                nodeInfo.recycle();
                result = TaskResult.ok();
            } else {
                nodeInfo.recycle();
                result = new TaskResult(5);
            }
        } else {
            result = new TaskResult(5);
        }

        return result;
    }

    @Override
    public final void onFinish(boolean success) {
        if (success) {
            step.manager.extras.putBoolean(taskSuccessfulKey, true);
        }
        if (!success && step.manager != null && !step.manager.extras.containsKey(taskSuccessfulKey)) {
            step.manager.extras.remove(btnTextKey);
            step.manager.extras.remove(btnIdKey);
        }
    }

}
