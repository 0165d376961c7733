package resources;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DimenUtils
{
    private DimenUtils() {}

    /**
     * Converts dp unit to equivalent pixels, depending on device density.
     * @param dpValue A value in dp (density-independent pixels) unit. Which we need to convert into pixels
     * @param resources Used to get the display density
     * @return A float value to represent Px equivalent to Dp depending on device density
     */
    public static float dpToPx(Resources resources, float dpValue)
    {
    	DisplayMetrics metrics = resources.getDisplayMetrics();
      // Adds 0.5 so a later int cast rounds to nearest. For example, 10dp at density 2 returns
      // 20.5, which casts to 20.
      float px = dpValue * metrics.density + 0.5f;
      return px;
    }

    /**
     * Converts sp unit to equivalent pixels, depending on the scaled density.
     * @param spValue A value in sp (scale-independent pixels) unit. Which we need to convert into pixels
     * @param resources Used to get the scaled display density
     * @return A float value to represent px equivalent to sp depending on the scaled density
     */
    public static float spToPx(Resources resources, float spValue){
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // No rounding offset here, unlike dpToPx. For example, 14sp at scaled density 3 gives 42.
      return (spValue * metrics.scaledDensity);
    }
}
