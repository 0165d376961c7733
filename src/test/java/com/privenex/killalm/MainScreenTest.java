package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.privenex.killalm.main.MainFragment;
import com.privenex.killalm.pro.ProHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import device.Device;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
    }

    /** J1: the launcher intent opens the main screen with the app title and the running apps. */
    @Test
    public void launcherOpensMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        TestSupport.idle();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof MainFragment);
        assertEquals(ProHelper.getAppTitle(activity),
                ((TextView) activity.findViewById(R.id.app_title)).getText().toString());
        List<String> running = TestSupport.texts(activity.findViewById(R.id.running_apps_list));
        assertEquals(List.of("Chat", "Maps", "News"), running);
        assertEquals("3", ((TextView) activity.findViewById(R.id.running_apps_count)).getText().toString());
    }
}
