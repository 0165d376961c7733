package com.privenex.killalm.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class NotifyUtil {
    public static String TAG = "NotifyUtil";
    /**
     * Returns true when the status bar item background averages above 125 on the 0..255 scale. Any
     * failure falls back to false.
     */
    public static boolean useDarkThemeNotification(Context context)
    {
        try {
            int light = getStatusBarBackgroundLightValue(context);
            if(light > 125)
                return true;
        }catch(Exception e){}
        return false;
    }
    /**
     * Returns the average lightness (0..255) of the platform's status bar item background
     * drawable.
     */
    public static int getStatusBarBackgroundLightValue(Context context)
    {

        long pixelsBrightness = 0;
        long pixelsAmount = 0;

        // Loading status bar item background
        Resources resources = context.getResources(); // app resources
        Drawable statusNotificationsIcon = resources.getDrawable( // getting status bar item background
                android.R.drawable.status_bar_item_background);

        // Creating bitmap for the drawable and canvas for it
        Bitmap statusBarNotificationsBgBmp; // bitmap of status bar item background
        Canvas statusBarNotificationsBgCanvas; // canvas for drawing bitmap, providing pixels
        // creation of bitmap with at least 1x1 resolution
        statusBarNotificationsBgBmp = Bitmap.createBitmap(
                Math.max(1, statusNotificationsIcon.getIntrinsicWidth()),
                Math.max(1, statusNotificationsIcon.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888); // 32 bit depth with alpha transparency

        statusBarNotificationsBgCanvas = new Canvas( // creation of canvas for drawing
                statusBarNotificationsBgBmp); // canvas provides drawing of the drawable in bitmap
        statusNotificationsIcon.setBounds(0, 0, // set bounds of drawable to whole canvas
                statusBarNotificationsBgCanvas.getWidth(),
                statusBarNotificationsBgCanvas.getHeight());
        statusNotificationsIcon.draw(statusBarNotificationsBgCanvas); // drawing to canvas

        // calculating average brightness for every pixel in bitmap
        for (int x = 0; x < statusBarNotificationsBgCanvas.getWidth(); x++)
            for (int y = 0; y < statusBarNotificationsBgCanvas.getHeight(); y++) {
                int p = statusBarNotificationsBgBmp.getPixel(x, y); // get pixel
                // Alpha is ignored, so pixels the drawable left transparent count with their
                // stored RGB, which is 0 where nothing was drawn.
                int red = (p >> 16) & 0xFF; // calculate R
                int green = (p >> 8) & 0xFF; //    calculate G
                int blue = p & 0xFF; // calculate B
                int max = Math.max(red, Math.max(green, blue));
                int min = Math.min(red, Math.min(green, blue));
                // Example: RGB (200, 100, 50) gives (200 + 50) / 2 = 125, using integer division.
                pixelsBrightness += ((max + min) / 2); // brightness of a pixel S = (MAX(R,G,B)+MIN(R,G,B))/2, summed over the whole image
                pixelsAmount += 1;
            }

        // Must come after all getPixel calls. Reading a recycled bitmap throws.
        statusBarNotificationsBgBmp.recycle(); // free resources

        // pixelsAmount is at least 1 because the bitmap is at least 1x1. The clamp keeps the
        // result within 0..255.
        int result = (int) Math.min(255, Math.max(pixelsBrightness / pixelsAmount, 0));
        return result;
    }
}
