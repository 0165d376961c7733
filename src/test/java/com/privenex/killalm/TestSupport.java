package com.privenex.killalm;

import com.privenex.killalm.appstate.AppStateSettings;
import com.privenex.killalm.db.DbHelper;
import com.privenex.killalm.logic.ServerSettings;
import com.privenex.killalm.prefs.SettingsHelper;

import java.lang.reflect.Field;

/** Drops the app's singletons so that each Robolectric test starts on its own application. */
public class TestSupport {

    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{SettingsHelper.class, ServerSettings.class, AppStateSettings.class, DbHelper.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
