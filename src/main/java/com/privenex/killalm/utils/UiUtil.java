/*
 * Applies and resolves the app's light or dark theme and tints icons. The theme choice comes from
 * the stored theme setting, read through App.settings() or SettingsHelper.i(), and compared with
 * the ThemeValues constants. Activity theme setters must run before the activity inflates its
 * views to take effect. Icon tinting wraps each drawable with DrawableCompat and mutates it, so
 * the tint stays on that instance instead of spreading to other users of the same resource.
 */
package com.privenex.killalm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privenex.killalm.App;
import com.privenex.killalm.R;
import com.privenex.killalm.prefs.SettingsHelper;
import com.privenex.killalm.prefs.ThemeValues;
import com.privenex.taflib.helpers.ThemeHelper;

public class UiUtil {


    /**
     * Dark sets nothing, so the activity keeps its declared theme. Only light switches to the
     * light settings style, and any other value is also ignored.
     */
    static public void applySettingsTheme(Activity activity)
    {
        String theme = App.settings().getTheme();

        if (theme.equals(ThemeValues.DARK)) {

        }
        else{
            if (theme.equals(ThemeValues.LIGHT))
                activity.setTheme(R.style.AppTheme_Light_Settings);
        }
    }

    static public void applyTheme(Activity activity, String theme)
    {
        // theme must be non-null, and an unknown value leaves the activity's theme unchanged.
        if (theme.equals(ThemeValues.DARK)) {
            activity.setTheme(R.style.AppTheme_Dark);
        }
        else{
            if (theme.equals(ThemeValues.LIGHT))
                activity.setTheme(R.style.AppTheme_Light);
        }
    }

    static public void applyTheme(Activity activity)
    {
        String theme = SettingsHelper.i().getTheme();
        applyTheme(activity,theme);
    }

    /**
     * Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to collapse the notification shade and system
     * dialogs.
     */
    static public void closeNotificationBar(Context context) {
        Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialog);

    }


    /**
     * alphaPercent is a 0 to 1 fraction: 0.5 gives 255 * 0.5 = 127.5, cast down to 127. The passed
     * drawable itself is changed and returned.
     */
    public static Drawable setAlpha(Drawable drawable, float alphaPercent){
        float alphaValue = 255 * alphaPercent;
        drawable.setAlpha((int) alphaValue);
        return drawable;
    }



    public static ContextThemeWrapper getAppThemedContext(Context context) {
        ContextThemeWrapper cw;
        // If the setting is neither light nor dark, this stays 0 and the wrapper gets no explicit
        // style.
        int theme = 0;
        String themeName = App.settings().getTheme();
        if(themeName.equals(ThemeValues.LIGHT))
            theme = R.style.AppTheme_Light;
        else if(themeName.equals(ThemeValues.DARK))
            theme =  R.style.AppTheme_Dark;
        cw = new ContextThemeWrapper(context, theme);
        return cw;
    }


    /**
     * Resolves the customDialog attribute against the app-themed context, so the dialog style
     * follows the chosen light or dark theme.
     */
    public static int getDialogTheme(Context context) {
        Context tempContext = getAppThemedContext(context);
        return ThemeHelper.getResourceId(tempContext,R.attr.customDialog);
    }

    public static int getActivityTheme()
    {
        // -1 means no style override: dark and any unknown setting both return it, and only light
        // maps to a real style id.
        int theme = -1;
        String themeName = App.settings().getTheme();
        if(themeName.equals(ThemeValues.DARK))
            theme = -1;
        else if(themeName.equals(ThemeValues.LIGHT))
            theme = R.style.AppTheme_Light;
        return theme;
    }

    public static int getSettingsTheme()
    {
        // Same mapping as getActivityTheme, but light selects the settings variant of the light
        // style.
        int theme = -1;
        String themeName = App.settings().getTheme();
        if(themeName.equals(ThemeValues.DARK))
            theme = -1;
        else if(themeName.equals(ThemeValues.LIGHT))
            theme = R.style.AppTheme_Light_Settings;
        return theme;
    }



    public static Drawable tintIcon(Activity activity, int drawable){
        return tintIcon(activity, ContextCompat.getDrawable(activity, drawable));
    }

    static public Drawable tintIcon(Activity activity, int drawable, int color){
        // mutate() gives the wrapped drawable its own state, so the tint doesn't reach other
        // drawables loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(ContextCompat.getDrawable(activity, drawable));
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }

    public static Drawable tintIcon(Activity activity, Drawable drawable){
        // The color comes from the activity theme's myIconTint attribute, so the tint follows the
        // current theme.
        int color = ThemeHelper.getColor(activity, R.attr.myIconTint);
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }

    public static Drawable tintIcon(Drawable drawable, int color){
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }

    public static Drawable tintSettingIcon(Activity activity, int drawable){
        return tintSettingIcon(activity, ContextCompat.getDrawable(activity, drawable));
    }

    public static Drawable tintSettingIcon(Activity activity, Drawable drawable){
        // Uses the settingIconTint theme attribute rather than the general icon tint.
        int color = ThemeHelper.getColor(activity, R.attr.settingIconTint);
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped.mutate(), color);
        return wrapped;
    }

    public static Drawable tintDisabledIcon(Activity activity, int drawable){
        // Takes the disabled-button color from the theme and reuses the explicit-color overload.
        int color = ThemeHelper.getColor(activity, R.attr.disabledBtnIconBackground);
        return tintIcon(activity, drawable, color);
    }


}
