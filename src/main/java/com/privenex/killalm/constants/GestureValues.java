/*
 * String keys that name the automatic and manual gesture modes.
 */
package com.privenex.killalm.constants;

public interface GestureValues {
    String AUTOMATIC_MODE = "automaticMode";
    String MANUAL_MODE = "manualMode";
}
