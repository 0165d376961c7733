/*
 * Checks and requests permission to draw over other apps. From Android M the platform Settings API
 * does the check and a settings screen handles the request. Below M only MIUI devices get a real
 * check, a reflective AppOpsManager call, and a request routed to MIUI's permission editor or the
 * app details page. MIUI is detected, and its version read, from build properties. Requests use
 * request code 10, so the calling activity must watch for that code in its result handler.
 */
package com.privenex.killalm.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.privenex.killalm.App;
import com.privenex.taflib.helpers.AppSettingsHelper;

import java.io.IOException;
import java.lang.reflect.Method;

public class OverlayPermission {
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";



    /**
     * Returns an empty string when reading the build properties throws IOException; isMIUIV5 and
     * isMIUIV6 compare this value with equals.
     */
    public static String getVersionName() {
        try {
            return BuildProperties.newInstance().getProperty(KEY_MIUI_VERSION_NAME);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Starts at true, so devices below M that are not MIUI count as granted, and an exception from
     * either check also leaves the result true.
     */
    public static boolean hasOverlayPermissionGranted( ) {
        boolean result = true;
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                result=  Settings.canDrawOverlays(App.getContext());
            }
            else if(isMIUI()){

                result= isMiuiFloatWindowOptionAllowed(App.getContext());
            }

        }catch (Exception ex){}
        return  result;
    }
    /**
     * MIUI is assumed when any one of the three property keys is present; failing to read the
     * properties means not MIUI.
     */
    public static boolean isMIUI() {
        try {
            BuildProperties properties = BuildProperties.newInstance();
            return properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (final IOException e) {
            return false;
        }
    }
    public static boolean isMIUIV5() {
        return getVersionName().equals(MIUI_V5);
    }
    public static boolean isMIUIV6() {
        return getVersionName().equals(MIUI_V6);
    }

    /**
     * Calls AppOpsManager.checkOp by reflection with op code 24, the calling uid and this package,
     * and returns true only for MODE_ALLOWED; any reflection or cast failure returns false.
     */
    public static boolean isMiuiFloatWindowOptionAllowed(Context context) {

        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> appOpsClass = appOpsManager.getClass();
        try {
            Method checkOpMethod = appOpsClass.getMethod("checkOp", new Class[]{
                    Integer.TYPE, Integer.TYPE, String.class});
            if (checkOpMethod == null) {
                return false;
            }
            Object result = checkOpMethod.invoke(appOpsManager, new Object[]{
                    Integer.valueOf(24), Integer.valueOf(Binder.getCallingUid()),
                    context.getPackageName()});
            return ((Integer) result) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false; // check failed
        }
    }


    /**
     * Below M on devices that are not MIUI nothing is launched. If launching throws, for example
     * when no activity handles the intent, the app's settings page opens instead through
     * AppSettingsHelper.
     */
    public static void requestOverlayPermission( Activity activity) {

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + App.getContext().getPackageName()));

                activity. startActivityForResult(intent, 10);
            }
            else if(isMIUI()){
                activity.startActivityForResult(OverlayPermission.toFloatWindowPermission(App.getContext(), App.getContext().getPackageName()), 10);
            }
        }catch (Exception ex){
            AppSettingsHelper.openAppSettings(App.getContext(), App.getContext().getPackageName());
        }

    }


    /**
     * The generic app details intent is the fallback: MIUI V5 gets it directly, other versions get
     * the MIUI permission editor when toPermissionManager returns one.
     */
    public static Intent toFloatWindowPermission(Context context, String packname) {

        Uri packageURI = Uri.parse("package:" + packname);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (isMIUIV5()) {
            return intent;
        }
        Intent miuiPermManagerIntent = toPermissionManager(context, packname);
        if (miuiPermManagerIntent != null) {
            return miuiPermManagerIntent;
        }
        return intent;
    }

    /**
     * Returns null when the needed package is not found. On V5 the editor is addressed in the
     * settings package and keyed by the target app's uid; otherwise it lives in the security
     * center package and is keyed by package name.
     */
    public static Intent toPermissionManager(Context context, String packageName ) {



        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        if(MIUI_V5.equals(getVersionName())){
             PackageInfo pkgInfo;
            try {
                pkgInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
            intent.setClassName("com.android.settings","com.miui.securitycenter.permission.AppPermissionsEditor");
            intent.putExtra("extra_package_uid", pkgInfo.applicationInfo.uid);
        }
        else{

           try {
               // Looked up only to confirm the security center is installed; the result is not
               // used.
               PackageInfo securityPkgInfo = context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
           } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
            intent.setClassName("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        }
        return intent;
    }
}
