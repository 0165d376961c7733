/*
 * Connects the library's upgrade flow to the app's pro state using the key and product from
 * ProConfig. It is created disabled, reads the saved state from App.isPro, and forwards each state
 * change to ProHelper.
 */
package com.privenex.killalm.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.killalm.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {
    static String TAG = Upgrader.class.getSimpleName();

    public Upgrader(AppCompatActivity activity){
        super(activity, ProConfig.GOOGLE_PLAY_KEY, ProConfig.SKU_PRO);

        setEnabled(false);
    }

    @Override
    protected boolean getSavedProState(){
        return App.isPro();
    }

    @Override
    protected void updateProState(boolean enabled){
        LogHelper.log(TAG, "updateProState "+enabled);
        ProHelper.updateProState(enabled);

    }
}
