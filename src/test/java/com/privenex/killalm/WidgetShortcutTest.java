package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.shortcuts.ShortcutReceiverActivity;
import com.privenex.killalm.widget.Widget2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class WidgetShortcutTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
        SettingsHelper.i().setShowProgressWindow(false);
        Device.connectAccessibilityService();
    }

    /** J14b: the home-screen widget's button starts a close. */
    @Test
    public void widgetButtonClosesApps() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int id = shadowOf(widgets).createWidget(Widget2.class, R.layout.widget2);
        View widget = shadowOf(widgets).getViewFor(id);

        widget.findViewById(R.id.close_apps).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(AppService.ACTION_START_CLOSING, started.getAction());
        assertTrue(started.hasExtra(AppService.ARG_FROM_WIDGET));
        assertTrue(TestSupport.idleUntil(() -> !Device.isRunning(Device.CHAT) && AppService.i() == null));
    }

    /** J5: opening the pinned shortcut starts a close and goes away. */
    @Test
    public void shortcutClosesApps() {
        Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), ShortcutReceiverActivity.class)
                .setAction(ShortcutReceiverActivity.ACTION_CLOSE);
        ShortcutReceiverActivity activity = Robolectric.buildActivity(ShortcutReceiverActivity.class, shortcut).setup().get();
        assertTrue(activity.isFinishing());
        assertTrue(TestSupport.idleUntil(() -> !Device.isRunning(Device.NEWS) && AppService.i() == null));
        assertFalse(Device.isRunning(Device.MAPS));
    }
}
