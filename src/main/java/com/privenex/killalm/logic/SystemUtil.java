/*
 * Lists installed, enabled packages sorted into four buckets, user or system crossed with stopped
 * or running, as plain name lists or as name-to-label maps. Every public list helper passes its
 * output containers to one nine-argument getApps, which scans PackageManager once and fills
 * whichever containers are not null. System packages are filtered through an exact-name list, a
 * suffix list and an icon-hash test. The icon-hash result is cached per package in ServerSettings,
 * so later scans reuse it. Small helpers at the end answer single-package questions about the
 * system flag, enabled state and stopped state, plus whether the screen is on.
 */
package com.privenex.killalm.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.privenex.killalm.App;
import com.privenex.taflib.helpers.DrawableUtils;
import com.privenex.taflib.helpers.LauncherHelper;
import com.privenex.taflib.helpers.LowRamHelper;
import com.privenex.taflib.helpers.MiuiDetector;

import state.StateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SystemUtil {

    public static String TAG = SystemUtil.class.getSimpleName();

    /**
     * Package names excluded from system results by exact match. It is filled once at class
     * initialisation.
     */
    static List<String> exceptionApps = new ArrayList<>();
    /**
     * Excluded by suffix: a package is dropped when its name ends with any entry. For example,
     * "com.example.android.settings" ends with "android.settings" and is dropped.
     */
    static List<String> exceptionAppsByPostfix = new ArrayList<>();

    static {
        // The default launcher is resolved once, when the class is first loaded, through
        // App.getContext(). A launcher changed later is not picked up by this list.
        exceptionApps.add(LauncherHelper.getDefaultLauncherPackage(App.getContext()));
        exceptionApps.add("system_process");
        exceptionApps.add("android");
        exceptionApps.add("com.android.bluetooth");
        exceptionApps.add("com.google.android.googlequicksearchbox");
        exceptionApps.add("com.android.externalstorage");
        exceptionApps.add("com.google.android.webview");
        exceptionApps.add("com.google.android.as");
        exceptionApps.add("com.google.android.captiveportallogin");
        exceptionApps.add("com.google.android.documentsui");
        exceptionApps.add("com.google.android.packageinstaller");
        exceptionApps.add("com.google.android.apps.wellbeing");
        exceptionApps.add("com.google.android.apps.messaging");
        exceptionApps.add("com.google.mainline.telemetry");
        exceptionApps.add("com.sec.phone");
        exceptionApps.add("com.google.android.ims");
        exceptionApps.add("com.osp.app.signin");
        exceptionApps.add("com.google.android.settings.intelligence");
        exceptionApps.add("com.google.mainline.adservices");

        // Huawei
        exceptionApps.add("com.huawei.recsys");
        exceptionApps.add("com.huawei.hiai");
        exceptionApps.add("com.huawei.hwid");
        exceptionApps.add("com.huawei.tips");
        exceptionApps.add("com.huawei.contacts");
        exceptionApps.add("com.huawei.hwvoipservice");
        exceptionApps.add("com.touchtype.swiftkey");
        exceptionApps.add("com.huawei.parentcontrol");
        exceptionApps.add("com.huawei.hiassistantoversea");
        exceptionApps.add("com.android.nfc");
        exceptionApps.add("com.huawei.systemmanager");
        exceptionApps.add("com.swiftkey.swiftkeyconfigurator");
        exceptionApps.add("com.huawei.lbs");

        //OPPO
        exceptionApps.add("com.heytap.usercenter");
        exceptionApps.add("com.oppo.gestureservice");


        // SAMSUNG

        exceptionApps.add("com.samsung.android.app.aodservice");         //samsung always on display
        exceptionApps.add("com.samsung.android.app.cocktailbarservice");
        exceptionApps.add("com.sec.android.provider.badge");
        exceptionApps.add("com.samsung.android.honeyboard");
        exceptionApps.add("com.samsung.android.scloud");
        exceptionApps.add("com.samsung.android.app.reminder");
        exceptionApps.add("com.samsung.android.mcfds");
        exceptionApps.add("com.samsung.android.authfw");
        exceptionApps.add("com.samsung.android.smartsuggestions");
        exceptionApps.add("com.samsung.android.samsungpass");
        exceptionApps.add("com.samsung.android.mobileservice");
        exceptionApps.add("com.google.android.ext.services");

        //Oppo

        exceptionApps.add("com.oppo.oppopowermonitor");
        exceptionApps.add("com.coloros.weather.service");
        exceptionApps.add("com.coloros.athena");
        exceptionApps.add("com.heytap.openid");
        exceptionApps.add("com.google.android.apps.work.oobconfig");
        exceptionApps.add("com.coloros.oppoguardelf");
        exceptionApps.add("com.coloros.notificationmanager");
        exceptionApps.add("com.google.android.modulemetadata");


        exceptionApps.add("com.mediatek.ims");
        exceptionApps.add("com.nearme.statistics.rom");
        exceptionApps.add("com.google.android.gsf");
        exceptionApps.add("com.oppo.resmonitor");
        exceptionApps.add("com.coloros.deepthinker");
        exceptionApps.add("com.heytap.mcs");
        exceptionApps.add("com.coloros.exserviceui");
        exceptionApps.add("com.coloros.securitypermission");
        exceptionApps.add("com.hoffnung");
        exceptionApps.add("com.transsion.smartpanel");
        exceptionApps.add("com.android.quickstep");




        exceptionAppsByPostfix.add("android.inputmethod.latin");
        exceptionAppsByPostfix.add("android.inputmethod");
        exceptionAppsByPostfix.add("android.providers.downloads");
        exceptionAppsByPostfix.add("android.providers.contacts");
        exceptionAppsByPostfix.add("android.gms");
        exceptionAppsByPostfix.add("android.mms");
        exceptionAppsByPostfix.add("android.permissioncontroller");
        exceptionAppsByPostfix.add("android.systemui");
        exceptionAppsByPostfix.add("android.phone");
        exceptionAppsByPostfix.add("android.cellbroadcastreceiver");
        exceptionAppsByPostfix.add("android.defcontainer");
        exceptionAppsByPostfix.add("android.settings");

        exceptionAppsByPostfix.add("android.process.media");
        exceptionAppsByPostfix.add("android.process.acore");
        exceptionAppsByPostfix.add("android.SettingsReceiver");

        exceptionAppsByPostfix.add("com.wssyncmldm");
        exceptionAppsByPostfix.add("android.bbc.bbcagent");
        exceptionAppsByPostfix.add("android.sm.policy");
        exceptionAppsByPostfix.add("android.themecenter");
        exceptionAppsByPostfix.add("android.da.daagent");
        exceptionAppsByPostfix.add("android.kgclient");
        
    }

	
	/**
	 * Icon hashes compared against on low-RAM devices. getApps adds the hash of the platform
	 * default app icon at run time.
	 */
	static List<String> systemIconHashes = new ArrayList<>();
    static{
        systemIconHashes.add("c3d0ee291f87f9ddb0c3254ef19524");
        systemIconHashes.add("833884726efa6ecae6f62c6a6b131bd1");
        systemIconHashes.add("9899cd5b5fcda1e446a3aa1042c264");
        systemIconHashes.add("68cc85ca80129d44b3146136e3f8395d");
        systemIconHashes.add("cb3a45ba4b320622ede2803dbe9065");
        systemIconHashes.add("c5dfd6104f32d63e452fe23bcbf8f14e");
        systemIconHashes.add("5e21371adc349f752214a80b9b4be67");
        systemIconHashes.add("22e38826c783596b2d320f8bd495095");
        systemIconHashes.add("88883db693e610faa8df2ca291a13e4");
        systemIconHashes.add("2685566c278fed99b78035f4df612c93");
        systemIconHashes.add("41215726aef87b1124527eba0ed65");
        systemIconHashes.add("6e34a62d5eaebd59b4c74f9f8cef31");
        systemIconHashes.add("258613570c754c8d2dca9866052ca5");
        systemIconHashes.add("89a668bf3b84dc77a52b62fd2f88e1f");
        systemIconHashes.add("3bad6d87dd3e48ee6167f72a652ed68");

    }


	public static List<String> getUserApps(Context context) {
        List<String> list = new ArrayList<String>();
        // The same list is passed for both the stopped and the running user bucket, so all user
        // apps end up in one list in scan order.
        getApps(context, list, list,null, null);
        return list;
    }
	
    public static List<String> getStoppedUserApps(Context context) {
        List<String> list = new ArrayList<String>();
        // Only the stopped-user container is non-null, so running and system packages are ignored.
        getApps(context, list, null,null, null);
        return list;
    }

    public static List<String> getRunningUserApps(Context context) {
        List<String> list = new ArrayList<String>();
        getApps(context, null, list,null, null);
        return list;
    }
	
    public static List<String> getSystemApps(Context context) {
        List<String> list = new ArrayList<String>();
        // Same trick as getUserApps: one list gets both stopped and running system apps.
        getApps(context, null, null,list, list);
        return list;
    }	

    public static List<String> getStoppedSystemApps(Context context) {
        List<String> list = new ArrayList<String>();
        getApps(context, null, null,list, null);
        return list;
    }

    public static List<String> getRunningSystemApps(Context context) {
        List<String> list = new ArrayList<String>();
        getApps(context, null, null,null, list);
        return list;
    }

    public static void getApps(Context context, List<String> outStoppedUserApps,
			List<String> outRunningUserApps, List<String> outStoppedSystemApps,
			List<String> outRunningSystemApps) {
		// Passing null for all four maps means only the lists are filled.
		getApps(context, outStoppedUserApps, outRunningUserApps, outStoppedSystemApps, outRunningSystemApps
                ,null, null, null, null);
	}



    public static void getAppsWithLabels(Context context,
                                    Map<String, String> outStoppedUserApps,
                                    Map<String, String> outRunningUserApps,
                                    Map<String, String> outStoppedSystemApps,
                                    Map<String, String> outRunningSystemApps) {

        // Lists are passed as null, so the label maps are the only outputs.
        getApps(context,null,
                null,
                null,
                null,
                outStoppedUserApps,
                outRunningUserApps,
                outStoppedSystemApps,
		        outRunningSystemApps);
    }

    public static void getApps(Context context,
                               List<String> outStoppedUserApps,
                               List<String> outRunningUserApps,
                               List<String> outStoppedSystemApps,
                               List<String> outRunningSystemApps,
                               Map<String, String> outStoppedUserAppsWithLabels,
                               Map<String, String> outRunningUserAppsWithLabels,
                               Map<String, String> outStoppedSystemAppsWithLabels,
                               Map<String, String> outRunningSystemAppsWithLabels) {

        // Overwritten for each package before it is read.
        boolean enabled = false;
		
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm
                .getInstalledPackages(0);

        List<String> finalGsfDefaultPermisssion = new ArrayList<>();

        // A side is scanned only if at least one of its list or map containers is non-null. With
        // every container null, each package is skipped after the ApplicationInfo lookup.
        boolean lookForUserApps = !(outStoppedUserApps == null && outRunningUserApps == null
                && outStoppedUserAppsWithLabels == null && outRunningUserAppsWithLabels == null);
        boolean lookForSystemApps = !(outStoppedSystemApps == null && outRunningSystemApps == null
                && outStoppedSystemAppsWithLabels == null && outRunningSystemAppsWithLabels == null);

        // Stays empty when no system container was requested or when hashing the default icon
        // fails. An empty value turns off the whole icon-hash test further down.
        String defaultIconHash = "";
        if(lookForSystemApps){
            Drawable dr = null;
            try {
                dr = ContextCompat.getDrawable(context,
                        android.R.drawable.sym_def_app_icon);
                if (dr != null) {
                    DrawableUtils.drawableToBitmap(dr);
                }

                // The hash is taken from the platform default app icon, sym_def_app_icon, and
                // later compared with each candidate's icon.
                defaultIconHash = DrawableUtils.computeDrawableHash(dr);
                // Added only when not already present, so repeated scans do not grow the list.
                if(!defaultIconHash.isEmpty() && !systemIconHashes.contains(defaultIconHash)){
                    systemIconHashes.add(defaultIconHash);
                }

            }catch (Exception ex){

            }
        }
        for (PackageInfo packageInfo : packageInfoList) {
            try {

                // Skips entries with a null or empty name and the calling app's own package,
                // compared without case.
                if(packageInfo.packageName != null && !packageInfo.packageName.isEmpty() &&
                        !context.getPackageName().equalsIgnoreCase(packageInfo.packageName)){

                    // When MiuiDetector reports true, packages without a launch intent are dropped
                    // here, before they reach either the user or the system side.
                    if(MiuiDetector.isMiui()){
                        boolean hasLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null;
                        if(!hasLaunchIntent){
                            continue;
                        }
                    }

                    // Packages the user marked as secured or unclosable never appear in any
                    // output.
                    if(ServerSettings.getInstance().isSecuredApp(packageInfo.packageName)){
                        continue;
                    }

                    if(ServerSettings.getInstance().isUnclosableApp(packageInfo.packageName)){
                        continue;
                    }

                    // If the lookup throws, for example because the package was removed during the
                    // scan, the outer catch moves on to the next package.
                    ApplicationInfo aInfo = pm.getApplicationInfo(
                            packageInfo.packageName, 0);
                    if (aInfo != null) {


                        // A package counts as system if it has FLAG_SYSTEM or
                        // FLAG_UPDATED_SYSTEM_APP. The one hard-coded package name here is always
                        // treated as a user app.
                        boolean isSystemApp = ((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || (aInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                                && !packageInfo.packageName.equals("com.android.chrome");
                        
                        // Disabled packages are left out of every bucket.
                        enabled = aInfo.enabled;
                        if(!enabled)
                            continue;
                        
                        // FLAG_STOPPED marks the platform's stopped state, which an app is in
                        // after a force stop or before its first launch. Such apps go to the
                        // stopped buckets.
                        boolean stopped = (aInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;

                        // A system app found while only user containers are requested fails both
                        // branches and is ignored. The reverse holds for user apps when only
                        // system containers are requested.
                        if(lookForUserApps && !isSystemApp){
                            if(stopped){
                                // For each bucket, a non-null list takes precedence and the map is
                                // filled only when the list is null. Passing both still fills only
                                // the list.
                                if(outStoppedUserApps != null){
                                    outStoppedUserApps.add(packageInfo.packageName);
                                } else if (outStoppedUserAppsWithLabels != null){
                                    outStoppedUserAppsWithLabels.put(packageInfo.packageName,
                                            LauncherHelper.getAppName(context, packageInfo.packageName));
                                }
                            } else{
                                if(outRunningUserApps != null){
                                    outRunningUserApps.add(packageInfo.packageName);
                                }
                                else if (outRunningUserAppsWithLabels != null)
                                    outRunningUserAppsWithLabels.put(packageInfo.packageName,
                                            LauncherHelper.getAppName(context, packageInfo.packageName));

                            }
                        } else if(lookForSystemApps && isSystemApp){
                            // Exact-name exclusions are checked first, then suffix exclusions,
                            // before any icon is loaded.
                            if( exceptionApps.contains(packageInfo.packageName) )
                                continue;

                            boolean endsWithException = false;
                            for (String ex: exceptionAppsByPostfix) {
                                if(packageInfo.packageName.endsWith(ex)){
                                    endsWithException= true;

                                    break;
                                }
                            }
                            if(endsWithException){
                                continue;
                            }

                            boolean skip = false;

                            // Any exception in this block is swallowed. The continue below is then
                            // never reached, so the package falls through and is listed.
                            try {

                                // Apps whose icon matches a known system icon hash are cached as essential and skipped
                                if(!defaultIconHash.isEmpty()){
                                    // A stored decision is reused as it is, so the icon is loaded
                                    // and hashed only for packages with no entry yet.
                                    if(ServerSettings.getInstance().findProcess(packageInfo.packageName)){
                                        skip = ServerSettings.getInstance().isEssentialProcess(packageInfo.packageName);

                                    } else {



                                        Drawable drawable = LauncherHelper.getAppIcon(context, packageInfo.packageName);
                                        String hash = DrawableUtils.computeDrawableHash(drawable);

                                        if(StateHolder.isEnabled()){
                                            String contextName = context.toString();
                                            String appName = LauncherHelper.getAppName(context, packageInfo.packageName);
                                        }

                                        // This repeats the launch-intent check from the top of the
                                        // loop. Leaving through it stores no decision, so the
                                        // package is checked again on the next scan.
                                        if(MiuiDetector.isMiui()){
                                            boolean hasLaunchIntent = context.getPackageManager().getLaunchIntentForPackage(packageInfo.packageName) != null;
                                            if(!hasLaunchIntent){
                                                continue;
                                            }
                                        }

                                        // On low-RAM devices, any package whose icon hash is in
                                        // systemIconHashes is skipped, and that includes the
                                        // default-icon hash added above. An empty hash is never
                                        // skipped.
                                        if(LowRamHelper.isLowRamDevice(context)){
                                            if(hash.isEmpty()){
                                                skip = false;
                                            }else
                                                if(systemIconHashes.contains(hash)){
                                                    skip = true;

                                                }
                                        } else
                                        if(packageInfo.packageName.contains("android")){
                                            // On other devices, only packages whose name contains
                                            // "android" are tested. They are skipped only when
                                            // their icon hash equals the default-icon hash. A name
                                            // without "android" keeps skip false, and false is
                                            // stored.
                                            if(hash.isEmpty()){
                                                skip = false;
                                            }
                                            else
                                                if(defaultIconHash.isEmpty()){
                                                    skip = false;
                                                }
                                                else if(hash.equals(defaultIconHash))
                                                        skip = true;
                                                else{
                                                    skip = false;
                                                }

                                        }

                                        // The decision is stored for every package that got this
                                        // far, true or false. Later scans read it back through
                                        // findProcess even if the device conditions used to
                                        // compute it have changed.
                                        ServerSettings.getInstance().setEssentialProcess(packageInfo.packageName, skip);

                                    }


                                    if(skip){
                                        continue;
                                    }
                                }

                            } catch (Exception ex) {

                            }

                            // For example, a running system package with no stored skip decision
                            // lands in outRunningSystemApps, or, if that is null, in
                            // outRunningSystemAppsWithLabels under its label.
                            if(stopped){
                                if(outStoppedSystemApps != null){
                                    outStoppedSystemApps.add(packageInfo.packageName);
                                }
                                else  if (outStoppedSystemAppsWithLabels != null){
                                    outStoppedSystemAppsWithLabels.put(packageInfo.packageName,
                                            LauncherHelper.getAppName(context, packageInfo.packageName));

                                }
                                }
                            else{
                                if(outRunningSystemApps != null){
                                    outRunningSystemApps.add(packageInfo.packageName);
                                }else  if (outRunningSystemAppsWithLabels != null){
                                    outRunningSystemAppsWithLabels.put(packageInfo.packageName,
                                            LauncherHelper.getAppName(context, packageInfo.packageName));

                                }
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                // A failure for one package only drops that package; the scan continues with the
                // rest.
                continue;
            }

        }

        // Requests a garbage collection after the scan. The runtime is free to ignore the request.
        System.gc();

    }

    
    public static boolean isSystemApp(String packageName) {
 	   PackageManager pm = App.getContext().getPackageManager();
 	  boolean isSystemApp = false;
 	   
 	   try{

 		   // Keeps the same exception as getApps, so this package is reported as non-system here
 		   // as well.
 		   if(packageName.equals("com.android.chrome")){
 			   return false;
 		   }
 		   
 		   ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
 		   isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
 				   ||(applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
 	   }
 	   catch(Exception ex){
 		   
 	   }
 	   // Returns false when the package cannot be looked up.
 	   return isSystemApp;
 	}   
    
    public static boolean isAppEnabled(String packageName) {
 	  PackageManager pm = App.getContext().getPackageManager();
	  boolean enabled = true;
	   
	   try{ 
		   ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
		   enabled = appInfo.enabled;
	   } catch(Exception ex){
		   
	   }
	   // Defaults to true, so a package that cannot be looked up is reported as enabled.
	   return enabled;
    }
    
    public static boolean isAppStopped(String packageName)
    {
 	   PackageManager pm = App.getContext().getPackageManager();
	  boolean stopped = true;
	   try{

		   ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);

 		   stopped = (appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
	   }
	   catch(Exception ex){
		   
	   }
	   
	   // Defaults to true, so a package that cannot be looked up is reported as stopped.
	   return stopped;
	}   
    
	public static boolean isScreenOn() {
        PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
        // isInteractive reports whether the device is awake and ready for user interaction, which
        // is what this method calls screen on.
        boolean screenOn = pm.isInteractive();
        return screenOn;
    }  
}
