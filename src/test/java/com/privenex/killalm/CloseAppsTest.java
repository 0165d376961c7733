package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.logic.AppAccessibilityService;
import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import device.Device;
import device.SettingsApp;

@RunWith(RobolectricTestRunner.class)
public class CloseAppsTest {
    AppAccessibilityService mAccessibilityService;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
        mAccessibilityService = Device.connectAccessibilityService();
    }

    private MainActivity launch(boolean progressWindow) {
        MainActivity activity = TestSupport.launch().get();
        SettingsHelper.i().setShowProgressWindow(progressWindow);
        ShadowSettings.setCanDrawOverlays(progressWindow);
        return activity;
    }

    private static boolean settled() {
        return AppService.i() == null;
    }

    /** J10: the start button force-stops the running apps but the exceptions, Settings last; one that stays running is listed as failed. */
    @Test
    public void startButtonClosesRunningApps() {
        ExceptionAppDB.add(new AppEntity(Device.MAPS));
        SettingsApp.refuseStop(Device.NEWS);
        MainActivity activity = launch(false);

        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> SettingsApp.sShown.size() == 3 && settled()));

        assertEquals(List.of(Device.CHAT, Device.NEWS, SettingsApp.PACKAGE), SettingsApp.sShown);
        assertFalse(Device.isRunning(Device.CHAT));
        assertTrue(Device.isRunning(Device.MAPS));
        assertTrue(Device.isRunning(Device.NEWS));
        assertTrue(PersistentAppDB.exists(Device.NEWS));
        assertFalse(PersistentAppDB.exists(Device.CHAT));
    }

    /** J10: with nothing to close the user is told so; a package list (the failed list's retry) closes just those. */
    @Test
    public void closesTheGivenAppsOrSaysNothingRuns() {
        for (String pkg : List.of(Device.MAPS, Device.CHAT, Device.NEWS))
            ExceptionAppDB.add(new AppEntity(pkg));
        MainActivity activity = launch(false);
        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && settled()));
        assertEquals(activity.getString(R.string.msg_noRunningApps), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingsApp.sShown.isEmpty());

        ServerManager.startClosing(List.of(Device.NEWS));
        assertTrue(TestSupport.idleUntil(() -> SettingsApp.sShown.size() == 2 && settled()));
        assertFalse(Device.isRunning(Device.NEWS));
        assertTrue(Device.isRunning(Device.CHAT));
    }

    /** J11: the progress window names the app being closed and the progress, then hides. */
    @Test
    public void progressWindowShowsAppBeingClosed() {
        MainActivity activity = launch(true);
        WindowManager windows = (WindowManager) mAccessibilityService.getSystemService(Context.WINDOW_SERVICE);

        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> overlayText(windows).equals("News")));
        ProgressBar progress = overlay(windows).findViewById(R.id.overlay_progress);
        assertEquals(75, progress.getProgress());

        assertTrue(TestSupport.idleUntil(CloseAppsTest::settled));
        assertEquals(null, overlay(windows));
        assertFalse(Device.isRunning(Device.NEWS));
    }

    /** The progress window, if it is on the screen. */
    private static View overlay(WindowManager windows) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews())
            if (view.findViewById(R.id.overlay_app_name) != null)
                return view;
        return null;
    }

    private static String overlayText(WindowManager windows) {
        View overlay = overlay(windows);
        return overlay == null ? "" : ((TextView) overlay.findViewById(R.id.overlay_app_name)).getText().toString();
    }

    /** J12: cancel on the progress window stops the run; the apps not reached stay running and the service settles. */
    @Test
    public void overlayCancelStopsTheRun() {
        MainActivity activity = launch(true);
        WindowManager windows = (WindowManager) mAccessibilityService.getSystemService(Context.WINDOW_SERVICE);
        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> overlayText(windows).equals("Chat")));

        overlay(windows).findViewById(R.id.overlay_cancel).performClick();
        assertTrue(TestSupport.idleUntil(CloseAppsTest::settled));
        assertEquals(null, overlay(windows));
        assertTrue(Device.isRunning(Device.NEWS));
    }

    /** J12: the notification's cancel action stops the run too. */
    @Test
    public void notificationCancelStopsTheRun() throws Exception {
        MainActivity activity = launch(false);
        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> cancelAction(activity) != null));

        cancelAction(activity).actionIntent.send();
        assertTrue(TestSupport.idleUntil(CloseAppsTest::settled));
        assertTrue(Device.isRunning(Device.NEWS));
    }

    /** The notification's action named Cancel, if it shows one. */
    private static Notification.Action cancelAction(Context context) {
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions)
                if (context.getString(R.string.cancel).equals(action.title.toString()))
                    return action;
        return null;
    }

    private int eventTypes() {
        return mAccessibilityService.getServiceInfo().eventTypes;
    }

    /** J13: the service asks for window events only while a close runs; connecting asks for recovery. */
    @Test
    public void accessibilityServiceListensOnlyWhileClosing() {
        SettingsHelper.i().setShowProgressWindow(false);
        assertEquals(0, eventTypes());
        ServerManager.startClosing(List.of(Device.CHAT));
        assertTrue(TestSupport.idleUntil(() -> (eventTypes() & AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) != 0));
        assertTrue(TestSupport.idleUntil(CloseAppsTest::settled));
        assertEquals(0, eventTypes());
        assertFalse(Device.isRunning(Device.CHAT));

        SettingsHelper.i().setShowNotification(true);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        Device.connectAccessibilityService();
        TestSupport.idle();
        Intent recover = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppService.ACTION_RECOVER, recover.getAction());
    }

    /** J10: a Settings app without the force-stop string the app looks up by name still has its Force stop found by the bundled texts. */
    @Test
    public void closesWhenSettingsLacksTheForceStopString() {
        Device.install(SettingsApp.PACKAGE, "Settings", true, false);
        MainActivity activity = launch(false);

        activity.findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> SettingsApp.sShown.contains(SettingsApp.PACKAGE) && settled()));
        assertFalse(Device.isRunning(Device.CHAT));
        assertFalse(Device.isRunning(Device.NEWS));
    }
}
