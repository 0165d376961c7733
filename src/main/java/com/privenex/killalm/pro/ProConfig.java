/*
 * Holds the Play licensing key and pro product id that Upgrader passes to its base class.
 */
package com.privenex.killalm.pro;

public final class ProConfig {
    public final static String GOOGLE_PLAY_KEY ="YOUR_GOOGLE_PLAY_LICENSE_KEY";
    public final static String SKU_PRO = "com.privenex.killalm.permanent.pro";
}
