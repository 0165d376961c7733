/*
 * Default values for settings: global activation, disable-by-audio and boot autostart off,
 * persistent notification on, and a light theme.
 */
package com.privenex.killalm.prefs;

public interface DefaultPrefs {
    public final static boolean GLOBAL_ACTIVATION = false;
    public final static boolean DISABLE_BY_AUDIO = false;
    public final static boolean PERSISTENT_NOTIFICATION = true;
    public final static boolean AUTOSTART_SERVER_ONBOOT = false;
    public final static String THEME = "light";
}
