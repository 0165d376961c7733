/*
 * Keeps closed-app state in a named preferences file, with a lazily created shared instance from
 * i(). Closed package names live in an in-memory list loaded at construction and persisted as one
 * comma-joined string. Each mutator changes the list and then rewrites the string, so isAppClosed
 * reads only memory.
 */
package com.privenex.killalm.appstate;

import android.content.Context;

import com.privenex.killalm.App;
import com.privenex.tafpref.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppStateSettings extends PrefsHelper {
  public static String TAG = "AppStateSettings";

  private static AppStateSettings sInstance = null;

  public static String SHARED_PREFERENCES_NAME = "appStateSettings";

  public static String KEY_PREF_STATE_NEEDS_UPDATE = "prefStateNeedsUpdate";
  public static String KEY_PREF_CLOSED_APPS = "prefClosedApps";

  /**
   * Synchronized so concurrent first calls build just one instance.
   */
  public static synchronized AppStateSettings i() {
    if (sInstance == null) {
      sInstance = new AppStateSettings(App.getContext());
    }
    return sInstance;
  }

  public AppStateSettings(Context context) {
    super(context);
    // Runs after the field initializer and replaces its empty list with the stored one.
    mClosedAppsCache = getClosedApps();
  }

  @Override
  public String getSharedPreferencesName() {
    return SHARED_PREFERENCES_NAME;
  }

  public void loadDefaultPrefs() {
    setStateNeedsUpdate(true);
  }

  public boolean getStateNeedsUpdate() {
    return getBoolean(KEY_PREF_STATE_NEEDS_UPDATE, true);
  }

  public void setStateNeedsUpdate(boolean needsUpdate) {
    put(KEY_PREF_STATE_NEEDS_UPDATE, needsUpdate);
  }

  List<String> mClosedAppsCache = new ArrayList<>();

  



  public void setOpenedApp(String packageName) {
    if (mClosedAppsCache.contains(packageName)) {
      mClosedAppsCache.remove(packageName);
      setClosedApps(mClosedAppsCache);
    }
  }

  public boolean isAppClosed(String packageName) {
    return mClosedAppsCache.contains(packageName);
  }

  /**
   * Joins in list order, e.g. ["a", "b"] is stored as "a,b"; an empty list stores an empty string.
   */
  public void setClosedApps(List<String> packages) {
    String pkgs = "";
    if (!packages.isEmpty() && packages.size() > 0) {
      StringBuilder builder = new StringBuilder();
      int i = 0;
      for (String pkg : packages) {
        builder.append(pkg);
        if (i != packages.size() - 1)
          builder.append(",");
        i++;
      }

      pkgs = builder.toString();
    }

    put(KEY_PREF_CLOSED_APPS, pkgs);

    // Any list other than the cache itself is copied, so later changes by the caller do not reach
    // the cache.
    if (mClosedAppsCache != packages) {
      mClosedAppsCache = new ArrayList<>(packages);
    }

  }



  public void addClosedApps(List<String> packages){
    for (String pkg : packages) {
      if (!mClosedAppsCache.contains(pkg))
        mClosedAppsCache.add(pkg);
    }
    setClosedApps(mClosedAppsCache);
  }

  public List<String> getClosedApps() {
    List<String> ret = new ArrayList<>();

    String pkgs = getString(KEY_PREF_CLOSED_APPS, "");
    // The empty check matters because splitting "" yields [""], not an empty list.
    if (!pkgs.isEmpty()) {
      ret = new ArrayList<>(Arrays.asList(pkgs.split(",")));
    }

    return ret;
  }

  public void resetClosedApps(){
    // Writes nothing when the cache is already empty.
    if(!mClosedAppsCache.isEmpty()) {
      mClosedAppsCache.clear();
      put(KEY_PREF_CLOSED_APPS, "");
    }

  }

}
