package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privenex.killalm.logic.AppAccessibilityService;
import com.privenex.killalm.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /** J6: the start button shows the disclosure, then the accessibility dialog; the two intents open the overlay and error dialogs. */
    @Test
    public void startButtonAndIntentsShowPermissionDialogs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();

        activity.findViewById(R.id.start).performClick();
        assertTrue(message().startsWith(activity.getString(R.string.perm_msg_enableAccessibility)));
        clickOk();
        assertTrue(SettingsHelper.i().isAccessibilityDisclosureAccepted());
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.start).performClick();
        assertEquals("Enable the accessibility service", message());
        clickOk();
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                activity.getPackageName() + "/" + AppAccessibilityService.class.getName());
        ShadowSettings.setCanDrawOverlays(false);
        controller.newIntent(new Intent(MainActivity.ACTION_CHECK_PERMISSIONS));
        assertEquals(activity.getString(R.string.perm_msg_enableOverlayPermission), message());
        clickOk();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        controller.newIntent(new Intent(MainActivity.ACTION_ACCESSIBILITY_ERROR));
        assertTrue(message().startsWith(activity.getString(R.string.msg_error_accessibilityServiceError)));
    }

    static String message() {
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }
}
