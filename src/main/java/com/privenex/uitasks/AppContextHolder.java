package com.privenex.uitasks;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
