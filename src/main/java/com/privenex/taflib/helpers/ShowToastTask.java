/*
 * Shows the stored message as a long toast when run. It should run on a Looper thread like the
 * main thread, and failures are swallowed.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.widget.Toast;

public final class ShowToastTask implements Runnable {
    public final Context context;
    public final String message;

    public ShowToastTask(Context c, String msg) {
        context = c;
        message = msg;
    }

    public final void run() {
        try {
            Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
        } catch (Exception e) {}

    }
}
