package elrotro;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.killalm.R;
import com.privenex.taflib.helpers.DeviceHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.MiuiDetector;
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

public final class StartActionLegacy extends UiStepAction {

    public static final String forceStopBtnTextKey = StartActionLegacy.class.getSimpleName() + "propForceStopBtnText";
    public static final String useFindButtonKey = StartActionLegacy.class.getSimpleName() + "propUseFindButtonMethod";
    public static final String taskSuccessfulKey = StartActionLegacy.class.getSimpleName() + "propTaskSuccessful";

    public boolean launchedSettings = false;
    public final boolean canFallBack = DeviceHelper.isFallbackDevice() && MiuiDetector.isMiui();
    public boolean allowOpenSettings = true;


    public StartActionLegacy(UiStep step) {
        super(step);
    }


    @Override
    public final TaskResult execute() {
        TaskResult result = new TaskResult(5);

        Set<String> forceStopKnownBtnStrings = new LinkedHashSet<String>();

        AccessibilityNodeInfo nodeInfo = null;
        if (node != null) {
            String forceStopStr = step.manager.extras.getString(forceStopBtnTextKey, null);
            boolean useFind = step.manager.extras.getBoolean(useFindButtonKey, true);
            if (forceStopStr == null) {

                String settingsPackage = "com.android.settings";
                // stays null when the settings app's string can't be loaded
                String localizedForceStopText = null;
                try {
                    Context localeContext = LocaleContextWrapper.createLocaleContext(AppContextHolder.context, SystemLocaleHelper.getSystemLocale());
                    PackageManager packageManager = localeContext.getPackageManager();
                    Resources resources = packageManager.getResourcesForApplication(settingsPackage);
                    int resId = resources.getIdentifier("force_stop", "string", settingsPackage);
                    localizedForceStopText = resources.getString(resId);

                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    // settings app or its string not found, rely on the bundled strings
                }

                forceStopKnownBtnStrings.add(localizedForceStopText);
                forceStopKnownBtnStrings.add(getString(R.string.force_stop));
                forceStopKnownBtnStrings.add(getString(R.string.force_stop_2));
                forceStopKnownBtnStrings.add(getString(R.string.force_stop_3));
                forceStopKnownBtnStrings.add(getString(R.string.force_stop_4));
                forceStopKnownBtnStrings.add(getString(R.string.force_stop_5));

                for (String btnText : forceStopKnownBtnStrings) {
                    if (btnText == null) continue;

                    nodeInfo = findClickableByText(btnText);
                    if (StateHolder.isEnabled()) {
                    }
                    if (nodeInfo != null) {
                        step.manager.extras.putBoolean(useFindButtonKey, true);
                        step.manager.extras.putString(forceStopBtnTextKey, btnText);
                        break;
                    }
                }

                if (nodeInfo == null) {
                    for (String btnText : forceStopKnownBtnStrings) {
                        if (btnText == null) continue;

                        nodeInfo = AccessibilityHelper.findClickableByText(node, btnText);
                        if (StateHolder.isEnabled()) {
                        }
                        if (nodeInfo != null) {
                            step.manager.extras.putBoolean(useFindButtonKey, false);
                            step.manager.extras.putString(forceStopBtnTextKey, btnText);
                            break;
                        }
                    }
                }
            } else {
                if (StateHolder.isEnabled()) {
                }
                if (useFind) {
                    nodeInfo = findClickableByText(forceStopStr);
                } else {
                    nodeInfo = AccessibilityHelper.findClickableByText(node, forceStopStr);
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

            if (nodeInfo.isEnabled()) {
                step.windowId = nodeInfo.getWindowId();

                if (((ForceStopTask) step.task).monitorContentChanges) {
                    // Start listening for window content changes.
                    WeakReference serviceRef = step.manager.serviceRef;
                    if (serviceRef != null) {
                        AccessibilityService aService = (AccessibilityService) serviceRef.get();
                        if (aService != null) {
                            AccessibilityServiceInfo serviceInfo = aService.getServiceInfo();
                            if (serviceInfo != null) {
                                serviceInfo.eventTypes = serviceInfo.eventTypes | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
                                aService.setServiceInfo(serviceInfo);
                            }
                        }
                    }
                }
                nodeInfo.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                result = TaskResult.ok();
                Rect rect = new Rect();
                nodeInfo.getBoundsInScreen(rect);
                ((MainStage) step).settingsNodeRect = rect;
            } else {
                if (this.canFallBack) {
                    step.windowId = nodeInfo.getWindowId();

                    result = new TaskResult(3);
                    result.success = true;
                    result.done = true;
                } else if (allowOpenSettings) {
                    // the button is disabled, open the settings screen once
                    this.step.windowId = nodeInfo.getWindowId();
                    allowOpenSettings = false;
                    this.launchedSettings = true;
                    if (StateHolder.isEnabled()) {
                    }

                    Intent i = new Intent(Settings.ACTION_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    step.task.settingsRequested = true;
                    context.startActivity(i);

                    result = new TaskResult(5);
                    result.done = true;

                } else {
                    step.manager.finishedTasks.add(step.task.getId());
                    this.step.windowId = nodeInfo.getWindowId();

                    result = new TaskResult(3);
                    result.success = true;
                    result.done = true;
                }

            }
            nodeInfo.recycle();
        } else {
            // no node after opening the settings: report a simulated response once
            if (launchedSettings) {
                launchedSettings = false;
                step.task.settingsRequested = false;
                result = new TaskResult(8);
            } else {
                result = new TaskResult(5);
            }
        }

        return result;
    }


    @Override
    public final void onFinish(boolean success) {

        if (success) {
            step.manager.extras.putBoolean(taskSuccessfulKey, true);
        }
        if (!success && step.manager != null && !step.manager.extras.containsKey(taskSuccessfulKey)) {
            step.manager.extras.remove(forceStopBtnTextKey);
            step.manager.extras.remove(useFindButtonKey);
        }
    }
}
