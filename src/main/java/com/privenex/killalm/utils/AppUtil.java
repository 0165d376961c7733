/*
 * Hands out unique, increasing int ids, starting at 1, under a class-wide lock.
 */
package com.privenex.killalm.utils;

public class AppUtil {

    static int sIntId;

    public static synchronized int nextInt(){
        return ++ sIntId;
    }
}
