/*
 * Builds a context whose resources resolve in a chosen locale. The caller's Configuration object
 * is changed in place. On API 24 and up, the process-wide default LocaleList and the caller's
 * Resources are also updated, so the change reaches beyond the returned context.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public final class LocaleContextWrapper extends ContextWrapper {
    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrapWithLocale(Context context, String language){
        // No country is set, so a language such as "ar" gives region-neutral resources.
        return createLocaleContext(context, new Locale(language));
    }

    public static LocaleContextWrapper createLocaleContext(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            // Layout direction follows the locale, so an Arabic locale turns layouts right to
            // left.
            config.setLayoutDirection(locale);

            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);

            res.updateConfiguration(config, context.getResources().getDisplayMetrics());
            context = context.createConfigurationContext(config);


        } else {
            config.setLocale(locale);
            config.locale = locale;
            context = context.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(context);
    }

}
