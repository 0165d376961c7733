package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.logic.ServerManager;
import com.privenex.killalm.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    Context mContext;
    NotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
        mContext = RuntimeEnvironment.getApplication();
        mNotifications = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SettingsHelper.i().setShowProgressWindow(false);
        SettingsHelper.i().setShowNotification(true);
    }

    private List<String> actions() {
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(mNotifications).getAllNotifications())
            if (notification.actions != null)
                for (Notification.Action action : notification.actions)
                    titles.add(action.title.toString());
        return titles;
    }

    private Notification.Action action(int title) {
        for (Notification notification : shadowOf(mNotifications).getAllNotifications())
            for (Notification.Action action : notification.actions)
                if (mContext.getString(title).equals(action.title.toString()))
                    return action;
        return null;
    }

    /** J14a: activating puts up the notification; its close action closes apps, its exit action deactivates and takes it down. */
    @Test
    public void notificationClosesAppsAndExits() throws Exception {
        Device.connectAccessibilityService();
        ServerManager.activate();
        assertTrue(TestSupport.idleUntil(() -> actions().size() == 2));

        Notification notification = shadowOf(mNotifications).getAllNotifications().get(0);
        assertNotNull(mNotifications.getNotificationChannel(notification.getChannelId()));
        assertEquals(R.drawable.ic_notif_app_icon, notification.getSmallIcon().getResId());
        assertEquals("Kill Apps", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(List.of("Exit", "Close apps"), actions());

        action(R.string.notif_closeApps).actionIntent.send();
        // after the run the notification is rebuilt with the close action again (the old actions are cancelled)
        assertTrue(TestSupport.idleUntil(() -> !Device.isRunning(Device.NEWS) && !AppService.isClosingApps()
                && actions().equals(List.of("Exit", "Close apps"))));
        assertFalse(Device.isRunning(Device.CHAT));
        assertTrue(ServerManager.isActivated());

        action(R.string.notif_exit).actionIntent.send();
        assertTrue(TestSupport.idleUntil(() -> AppService.i() == null));
        assertFalse(ServerManager.isActivated());
        assertFalse(SettingsHelper.i().getShowNotification());
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());
    }

    /** J14a: a language change rebuilds the notification; recovery after the accessibility service connects brings it back. */
    @Test
    public void notificationFollowsLanguageAndRecovers() {
        Device.connectAccessibilityService();
        assertTrue(TestSupport.idleUntil(() -> actions().size() == 2));
        assertTrue(ServerManager.isActivated());

        SettingsHelper.i().setLanguage("de");
        assertTrue(TestSupport.idleUntil(() -> actions().equals(List.of("Beenden", "Apps schließen"))));
    }
}
