/*
 * Callback that receives the key of a changed preference.
 */
package com.privenex.taflib.helpers;

public interface PrefChangeListener {
    void onPrefChanged(String key);
}
