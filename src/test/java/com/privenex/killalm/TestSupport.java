package com.privenex.killalm;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.logic.ServerSettings;
import com.privenex.killalm.prefs.SettingsHelper;


import com.frybits.harmony.Harmony;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Drops the app's singletons so that each Robolectric test starts on its own application; waits for the app's threads. */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SettingsHelper.class, ServerSettings.class, AppStateSettings.class, DbHelper.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Drops the settings files Harmony keeps in memory and the EventBus (subscribers, sticky restart events) of the last test. */
    public static void resetStoreAndBus() throws Exception {
        Field map = Harmony.class.getDeclaredField("SINGLETON_MAP");
        map.setAccessible(true);
        ((Map<?, ?>) map.get(null)).clear();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper and the background AsyncTasks until both are quiet. */
    public static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the TextViews below the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
