package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import device.Device;
import device.SettingsApp;

@RunWith(RobolectricTestRunner.class)
public class MiuiTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
        Device.setSystemProperty("ro.miui.ui.version.name", "V125");
        Device.connectAccessibilityService();
    }

    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = TestSupport.launch();
        SettingsHelper.i().setShowProgressWindow(false);
        return controller;
    }

    private static List<String> running(MainActivity activity) {
        return TestSupport.texts(activity.findViewById(R.id.running_apps_list));
    }

    /** J19: on MIUI an app a close stopped stays out of the running list until it is opened again. */
    @Test
    public void closedAppsStayHiddenUntilReopened() {
        SettingsApp.refuseStop(Device.CHAT); // MIUI leaves the package's stopped flag alone
        ActivityController<MainActivity> controller = launch();
        controller.get().findViewById(R.id.start).performClick();
        assertTrue(TestSupport.idleUntil(() -> SettingsApp.sShown.size() == 4 && !AppService.isClosingApps()));
        assertFalse(PersistentAppDB.exists(Device.CHAT));

        controller.pause().resume();
        TestSupport.idle();
        assertTrue(running(controller.get()).isEmpty());

        Device.openApp(Device.CHAT);
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(List.of("Chat"), running(controller.get()));
    }

    /** J19: on MIUI without autostart the start button asks for background activity. */
    @Test
    public void startButtonAsksForAutostart() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(10021, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity activity = launch().get();
        activity.findViewById(R.id.start).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.perm_msg_enableBackgroundActivity),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
