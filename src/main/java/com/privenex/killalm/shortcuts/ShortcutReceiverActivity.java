package com.privenex.killalm.shortcuts;

import android.app.Activity;
import android.os.Bundle;

import com.privenex.killalm.logic.ServerManager;

public class ShortcutReceiverActivity extends Activity {
    public static String TAG = "ShortcutReceiverActivity";
    public static String ACTION_CLOSE = "com.privenex.killalm.action.CLOSE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_CLOSE.equals(getIntent().getAction()))
            ServerManager.startClosing();
        finish();
    }
}
