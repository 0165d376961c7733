package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.privenex.killalm.shortcuts.ShortcutReceiverActivity;
import com.privenex.killalm.ui.AboutActivity;
import com.privenex.killalm.ui.AboutFragment;
import com.privenex.killalm.ui.HelpDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    MainActivity mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
    }

    /** J2: Menu > About opens AboutActivity showing the app name and version. */
    @Test
    public void aboutShowsNameAndVersion() {
        shadowOf(mActivity).clickMenuItem(R.id.action_aboutUs);
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        TestSupport.idle();
        assertTrue(about.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
        assertEquals("Kill Apps", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }

    /** J3: Menu > Help shows HelpDialog in the theme of customDynamicDialog. */
    @Test
    public void helpShowsThemedDialog() {
        shadowOf(mActivity).clickMenuItem(R.id.action_help);
        TestSupport.idle();
        HelpDialog help = null;
        for (androidx.fragment.app.Fragment f : mActivity.getSupportFragmentManager().getFragments())
            if (f instanceof HelpDialog)
                help = (HelpDialog) f;
        Dialog dialog = help.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.style.AppDialog_Light, ((android.view.ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals(mActivity.getString(R.string.uiHelp_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** J5: Menu > Create shortcut pins a shortcut that opens ShortcutReceiverActivity with ACTION_CLOSE. */
    @Test
    public void createShortcutPinsCloseShortcut() {
        ShortcutManager manager = mActivity.getSystemService(ShortcutManager.class);
        shadowOf(manager).setIsRequestPinShortcutSupported(true);

        shadowOf(mActivity).clickMenuItem(R.id.action_create_shortcut);
        TestSupport.idle();

        List<ShortcutInfo> pinned = manager.getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(ShortcutReceiverActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ShortcutReceiverActivity.ACTION_CLOSE, intent.getAction());
        assertEquals("Shortcut created", ShadowToast.getTextOfLatestToast());
    }

    /** J5: a launcher without pinned shortcuts gets no request, so no "Shortcut created" either. */
    @Test
    public void createShortcutWithoutPinSupportClaimsNone() {
        shadowOf(mActivity.getSystemService(ShortcutManager.class)).setIsRequestPinShortcutSupported(false);

        shadowOf(mActivity).clickMenuItem(R.id.action_create_shortcut);
        TestSupport.idle();

        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
