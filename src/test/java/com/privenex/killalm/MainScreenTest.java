package com.privenex.killalm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.killalm.db.AppEntity;
import com.privenex.killalm.db.CustomAppDB;
import com.privenex.killalm.db.ExceptionAppDB;
import com.privenex.killalm.db.PersistentAppDB;
import com.privenex.killalm.events.ExceptionListChangedEvent;
import com.privenex.killalm.logic.AppService;
import com.privenex.killalm.main.MainFragment;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.pro.ProHelper;
import com.privenex.killalm.ui.FragmentWrapperActivity;
import com.privenex.killalm.ui.StartButtonView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        Device.setUp();
    }

    /** The texts below the view, less the target rows' "Remove" word beside their action. */
    private static List<String> texts(MainActivity activity, int id) {
        List<String> texts = TestSupport.texts(activity.findViewById(id));
        texts.removeIf(activity.getString(R.string.uiMain_remove)::equals);
        return texts;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** J1: the launcher intent opens the main screen with the app title, shown once, and the running apps. */
    @Test
    public void launcherOpensMainScreen() {
        MainActivity activity = TestSupport.launch().get();

        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(content instanceof MainFragment);
        assertEquals(List.of(ProHelper.getAppTitle(activity)), texts(activity, R.id.toolbar));
        assertEquals(List.of("Chat", "Maps", "News"), texts(activity, R.id.running_apps_list));
        assertEquals("3", text(activity, R.id.running_apps_count));
    }

    /** J7: the gauge shows the used memory and follows it while the screen is resumed. */
    @Test
    public void ramGaugeShowsUsedMemory() {
        MainActivity activity = TestSupport.launch().get();
        ArcProgress gauge = activity.findViewById(R.id.ram_progress);
        assertEquals(75, gauge.getProgress());
        assertEquals(Formatter.formatFileSize(activity, 1L << 30), text(activity, R.id.free_ram));
        assertEquals(Formatter.formatFileSize(activity, 3L << 30), text(activity, R.id.used_ram));
        assertEquals(Formatter.formatFileSize(activity, Device.TOTAL_RAM), text(activity, R.id.total_ram));

        Device.setFreeRam(2L << 30);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(50, gauge.getProgress());
    }

    /** J8: the three lists, the collapse state kept across a restart, and refresh on list-changed events. */
    @Test
    public void listsShowTheirAppsAndRefresh() {
        ExceptionAppDB.add(new AppEntity(Device.MAPS));
        PersistentAppDB.add(new AppEntity(Device.NEWS));
        ActivityController<MainActivity> controller = TestSupport.launch();
        MainActivity activity = controller.get();
        assertEquals(List.of("Maps"), texts(activity, R.id.list));
        assertEquals(activity.getString(R.string.uiMain_whitelist_apps), text(activity, R.id.applist_title));
        activity.findViewById(R.id.toggle_persistent_list).performClick();
        TestSupport.idle();
        assertEquals(List.of("News"), texts(activity, R.id.persistent_apps_list));
        assertEquals(List.of("Chat"), texts(activity, R.id.running_apps_list));

        ExceptionAppDB.add(new AppEntity(Device.CHAT));
        EventBus.getDefault().post(new ExceptionListChangedEvent());
        TestSupport.idle();
        assertEquals(List.of("Chat", "Maps"), texts(activity, R.id.list));
        assertTrue(texts(activity, R.id.running_apps_list).isEmpty());

        activity.findViewById(R.id.toggle_running_list).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.running_list_content).getVisibility());
        controller.pause().stop().destroy();
        MainActivity again = TestSupport.launch().get();
        assertEquals(View.GONE, again.findViewById(R.id.running_list_content).getVisibility());
    }

    /** J9a: the mode radio buttons switch the target list; the switches filter the running apps. */
    @Test
    public void modesAndFilters() {
        CustomAppDB.add(new AppEntity(Device.CHAT));
        MainActivity activity = TestSupport.launch().get();

        activity.findViewById(R.id.radio_selected_apps).performClick();
        TestSupport.idle();
        assertFalse(SettingsHelper.i().getCloseAll());
        assertEquals(activity.getString(R.string.uiMain_customList), text(activity, R.id.applist_title));
        assertEquals(List.of("Chat"), texts(activity, R.id.list));

        assertFalse(((android.widget.Checkable) activity.findViewById(R.id.system_apps)).isChecked());
        activity.findViewById(R.id.system_apps).performClick();
        activity.findViewById(R.id.user_apps).performClick();
        TestSupport.idle();
        assertEquals(List.of("Clock"), texts(activity, R.id.running_apps_list));
    }

    /** J9b: the add button's dialog lists installed apps under headers; OK adds the chosen ones. */
    @Test
    public void addAppsFromDialog() {
        MainActivity activity = TestSupport.launch().get();
        activity.findViewById(R.id.add).performClick();
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> rows = TestSupport.texts(dialog.findViewById(R.id.lv_list));
        assertEquals(activity.getString(R.string.uiApps_cat_user), rows.get(0));
        assertTrue(rows.containsAll(List.of("Chat", "Game", "Maps", "News")));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(ExceptionAppDB.getAll().isEmpty());

        activity.findViewById(R.id.add).performClick();
        TestSupport.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select_all).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(4, ExceptionAppDB.getAll().size());
        assertEquals(List.of("Chat", "Game", "Maps", "News"), texts(activity, R.id.list));
    }

    /** J9c: a target row's remove action takes the app off its list. */
    @Test
    public void removeFromTargetList() {
        ExceptionAppDB.add(new AppEntity(Device.MAPS));
        MainActivity activity = TestSupport.launch().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.app_action).performClick();
        TestSupport.idle();
        assertFalse(ExceptionAppDB.exists(Device.MAPS));
        assertTrue(texts(activity, R.id.list).isEmpty());
        assertTrue(texts(activity, R.id.running_apps_list).contains("Maps"));
    }

    /** J9d: retry closes exactly the failed apps; clear (selected-apps mode) moves them to the custom list. */
    @Test
    public void failedListRetryAndClear() {
        PersistentAppDB.add(new AppEntity(Device.NEWS));
        PersistentAppDB.add(new AppEntity(Device.CHAT));
        MainActivity activity = TestSupport.launch().get();
        activity.findViewById(R.id.close_persistent_apps).performClick();
        TestSupport.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppService.ACTION_START_CLOSING, started.getAction());
        assertEquals(List.of(Device.NEWS, Device.CHAT), started.getStringArrayListExtra(AppService.ARG_APPS));
        assertTrue(PersistentAppDB.getAll().isEmpty());

        PersistentAppDB.add(new AppEntity(Device.MAPS));
        activity.findViewById(R.id.radio_selected_apps).performClick();
        activity.findViewById(R.id.clear_persistent_list).performClick();
        TestSupport.idle();
        assertTrue(PersistentAppDB.getAll().isEmpty());
        assertTrue(CustomAppDB.exists(Device.MAPS));
        assertTrue(texts(activity, R.id.persistent_apps_list).isEmpty());
        assertEquals(List.of("Maps"), texts(activity, R.id.list));
    }

    /** J9e: the eye icon opens the running system apps. */
    @Test
    public void eyeIconShowsRunningSystemApps() {
        MainActivity activity = TestSupport.launch().get();
        activity.findViewById(R.id.show_system_apps).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), intent.getComponent().getClassName());

        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        TestSupport.idle();
        assertEquals(List.of("Clock"), TestSupport.texts(screen.findViewById(R.id.content)));
    }

    private static Bitmap drawStartButton(StartButtonView button, int size) {
        int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        button.measure(spec, spec);
        button.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The start button made in code draws in its default colours. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startButtonMadeInCodeDrawsItsColours() {
        Bitmap bitmap = drawStartButton(new StartButtonView(RuntimeEnvironment.getApplication()), 200);
        assertEquals(255, Color.alpha(bitmap.getPixel(100, 100)));
    }

    /** A start button laid out small (40 px) draws without failing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smallStartButtonDraws() {
        Bitmap bitmap = drawStartButton(new StartButtonView(RuntimeEnvironment.getApplication(), null), 40);
        assertEquals(255, Color.alpha(bitmap.getPixel(20, 20)));
    }
}
