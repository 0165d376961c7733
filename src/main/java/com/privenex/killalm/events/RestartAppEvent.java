/*
 * Carries no data at all, so only its type distinguishes it from other events.
 */
package com.privenex.killalm.events;

public class RestartAppEvent {

    public RestartAppEvent( ) {

    }
}
