// Stand-in for the device's Settings app (a host program that is not here). When the app starts the
// App-info screen of a package, it answers as Settings would to an accessibility service: a
// window-state-changed event whose node tree holds a "Force stop" button (enabled while the package
// runs, and for Settings itself, which runs while it shows); on its click, the confirm dialog with an OK button (android:id/button1); on OK it marks the
// package stopped in Robolectric's package manager, unless the package refuses to stop. It knows no
// app by name: it works from the intent and the package manager. Device.pump() drives it.
package device;

import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.privenex.killalm.logic.AppAccessibilityService;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public class SettingsApp {
    public static String TAG = "SettingsApp";
    public static final String PACKAGE = "com.android.settings";

    static int sWindowId;
    static final Set<String> sRefusing = new HashSet<>();
    static final List<Runnable> sScreens = new ArrayList<>();
    /** Every package whose App-info screen was shown, in order. */
    public static final List<String> sShown = new ArrayList<>();

    static void reset() {
        sWindowId = 100;
        sRefusing.clear();
        synchronized (sScreens) {
            sScreens.clear();
        }
        sShown.clear();
    }

    /** The package won't stop: OK in its confirm dialog leaves it running. */
    public static void refuseStop(String pkg) {
        sRefusing.add(pkg);
    }

    /** Takes the App-info and Settings intents the app started and shows their screens. */
    static void pump() {
        List<Intent> started = startedActivities();
        synchronized (started) {
            for (Iterator<Intent> it = started.iterator(); it.hasNext(); ) {
                Intent intent = it.next();
                if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                    it.remove();
                    String pkg = intent.getData().getSchemeSpecificPart();
                    show(() -> showAppInfo(pkg));
                } else if (Settings.ACTION_SETTINGS.equals(intent.getAction())) {
                    it.remove();
                    show(() -> raise(window(node("Settings", false))));
                }
            }
        }
        List<Runnable> screens;
        synchronized (sScreens) {
            screens = new ArrayList<>(sScreens);
            sScreens.clear();
        }
        for (Runnable screen : screens)
            screen.run();
    }

    static void show(Runnable screen) {
        synchronized (sScreens) {
            sScreens.add(screen);
        }
    }

    static void showAppInfo(String pkg) {
        sShown.add(pkg);
        AccessibilityNodeInfo forceStop = node("Force stop", true);
        forceStop.setEnabled(PACKAGE.equals(pkg) || Device.isRunning(pkg));
        ((ShadowAccessibilityNodeInfo) Shadow.extract(forceStop)).setOnPerformActionListener((action, args) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK)
                show(() -> showConfirm(pkg));
            return true;
        });
        raise(window(node(Device.label(pkg), false), forceStop));
    }

    static void showConfirm(String pkg) {
        AccessibilityNodeInfo ok = node("OK", true);
        ok.setViewIdResourceName("android:id/button1");
        ((ShadowAccessibilityNodeInfo) Shadow.extract(ok)).setOnPerformActionListener((action, args) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK && !sRefusing.contains(pkg))
                Device.markStopped(pkg);
            return true;
        });
        raise(window(node("Force stop?", false), node("Cancel", true), ok));
    }

    static AccessibilityNodeInfo node(String text, boolean clickable) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(clickable);
        node.setEnabled(true);
        return node;
    }

    /** A new window holding the nodes, sealed as the system hands them to services. */
    static AccessibilityNodeInfo window(AccessibilityNodeInfo... children) {
        AccessibilityWindowInfo window = AccessibilityWindowInfo.obtain();
        shadowOf(window).setId(++sWindowId);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).setAccessibilityWindowInfo(window);
        for (AccessibilityNodeInfo child : children) {
            ((ShadowAccessibilityNodeInfo) Shadow.extract(child)).setAccessibilityWindowInfo(window);
            ((ShadowAccessibilityNodeInfo) Shadow.extract(root)).addChild(child);
            child.setSealed(true);
        }
        root.setSealed(true);
        return root;
    }

    static void raise(AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(PACKAGE);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        if (AppAccessibilityService.i() != null)
            AppAccessibilityService.i().onAccessibilityEvent(event);
    }

    @SuppressWarnings("unchecked")
    static List<Intent> startedActivities() {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = ShadowInstrumentation.class.getDeclaredField("startedActivities");
            field.setAccessible(true);
            return (List<Intent>) field.get(instrumentation);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
