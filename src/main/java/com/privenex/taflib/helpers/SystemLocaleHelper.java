/*
 * Returns the first device-wide locale from the system resources, ignoring any locale the app
 * applied to its own contexts.
 */
package com.privenex.taflib.helpers;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.Locale;

public final class SystemLocaleHelper {
    public static Locale getSystemLocale() {
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
}
