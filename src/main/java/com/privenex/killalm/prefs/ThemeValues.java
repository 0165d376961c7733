/*
 * Theme strings that are stored under the theme key and returned by getTheme.
 */
package com.privenex.killalm.prefs;

public interface ThemeValues {
    public static String LIGHT = "light";
    public static String DARK = "dark";
}
