/*
 * Gives access to an ActionParamsDialog listener registry.
 */
package com.privenex.killalm.prefs;

public interface ActionParamsInterface {
    ActionParamsDialog listeners();
}
