/*
 * Gives a short haptic tap through the system vibrator, ignoring any failure.
 */
package com.privenex.killalm.utils;

import android.content.Context;
import android.os.Vibrator;

public class FeedbackUtil {

    public static void vibrate(Context context){

        try {
            Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            // Duration is 25 milliseconds.
            vibrator.vibrate(25);
        } catch (Exception e) {
        }


    }
}
