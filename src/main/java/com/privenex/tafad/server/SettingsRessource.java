/*
 * Holds parsed settings: two cache timeouts and the list of enabled ad providers, filled by
 * SettingsController and printed through toString.
 */
package com.privenex.tafad.server;

import com.privenex.tafad.settings.AdProviderResource;

import java.util.ArrayList;
import java.util.List;

public class SettingsRessource {
    private int mAdsCacheTimeout;
    private int mSettingsCacheTimeout;
    private List<AdProviderResource> mEnabledProviders;


    /**
     * Starts with zero timeouts and an empty, mutable provider list, so addEnabledProvider works
     * before any setter.
     */
    public SettingsRessource (){
        mAdsCacheTimeout = 0;
        mSettingsCacheTimeout = 0;
        mEnabledProviders = new ArrayList<>();
    }
    public void addEnabledProvider(AdProviderResource provider) {
        mEnabledProviders.add(provider);
    }


    public int getAdsCacheTimeout() {
        return mAdsCacheTimeout;
    }

    /**
     * Returns the stored list itself, so changes by the caller show up here.
     */
    public List<AdProviderResource> getEnabledProviders() {
        return mEnabledProviders;
    }

    public int getSettingsCacheTimeout() {
        return mSettingsCacheTimeout;
    }

    public void setAdsCacheTimeout(int adsCacheTimeout) {
        mAdsCacheTimeout = adsCacheTimeout;
    }

    /**
     * Keeps the given reference; later addEnabledProvider calls add to that list.
     */
    public void setEnabledProviders(List<AdProviderResource> enabledProviders) {
        mEnabledProviders = enabledProviders;
    }

    public void setSettingsCacheTimeout(int settingsCacheTimeout) {
        mSettingsCacheTimeout = settingsCacheTimeout;
    }

    @Override
    public String toString(){
        String ret = "";
        ret += "AdsCacheTimeout : " + mAdsCacheTimeout + "\n";
        ret += "SettingsCacheTimeout : " + mSettingsCacheTimeout + "\n";
        ret += "EnabledProviders : " + mEnabledProviders.size() + "\n";
        ret += "======================" + "\n";
        for (AdProviderResource provider : mEnabledProviders){
            ret += provider.toString() + "\n";
            ret += "------------------" + "\n";
        }

        ret += "======================" + "\n";
        return ret;
    }

}
