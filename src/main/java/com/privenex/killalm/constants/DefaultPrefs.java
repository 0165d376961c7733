/*
 * Default values for scrolling speed and direction, widget transparency, scroll acceleration and
 * deceleration, and switches for startup and widget behaviour.
 */
package com.privenex.killalm.constants;

public interface DefaultPrefs {

    int HORIZONTAL_SCROLLING_SPEED = 40;
    int VERTICAL_SCROLLING_SPEED = 75;
    boolean INVERT_DIRECTION = false;

    int WIDGET_TRANSPARENCY = 90;
    int SCROLL_ACCELERATION = 27;
    int SCROLL_DECELERATION = 70;

    boolean SCROLL_ACCELERATION_BY_VOLUME_BUTTONS = false;

    boolean AUTOSTART_SERVER_ON_APP_OPENING = false;

    boolean ONE_SHAKE_WIDGET = false;



}
