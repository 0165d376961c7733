package com.privenex.killalm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.frybits.harmony.Harmony;
import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.logic.MemoryUtil;
import com.privenex.killalm.logic.ServerSettings;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.taflib.helpers.MiuiDetector;

import org.greenrobot.eventbus.EventBus;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import device.Device;

import static org.robolectric.Shadows.shadowOf;

/** Drops the app's singletons (with Harmony's cache of open stores and the EventBus) so that each Robolectric test starts on its own application; waits for the app's threads. */
public class TestSupport {

    private static PausedExecutorService sBackgroundTasks;

    public static void resetSingletons() throws Exception {
        sBackgroundTasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(sBackgroundTasks);
        for (Class<?> c : new Class<?>[]{SettingsHelper.class, ServerSettings.class, AppStateSettings.class, DbHelper.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            if (f.get(null) instanceof DbHelper)
                ((DbHelper) f.get(null)).close();
            f.set(null, null);
        }
        Field harmony = Harmony.class.getDeclaredField("SINGLETON_MAP");
        harmony.setAccessible(true);
        ((Map<?, ?>) harmony.get(null)).clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Device.clearSystemProperties();
        MiuiDetector.miuiCache = null;
        Field f = MemoryUtil.class.getDeclaredField("actManager");
        f.setAccessible(true);
        f.set(null, RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
    }

    /** Opens the main screen from the launcher, as a user tapping the app's icon. */
    public static ActivityController<MainActivity> launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return controller;
    }

    /** Runs the AsyncTasks, the main looper (with its frames) and the device, giving the app's handler threads time. */
    public static void idle() {
        for (int i = 0; i < 10; i++)
            step();
    }

    /** Idles until the condition holds, for at most about ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            step();
        return condition.getAsBoolean();
    }

    private static void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            return;
        }
        sBackgroundTasks.runAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Device.pump();
    }

    /** The texts of the visible TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
