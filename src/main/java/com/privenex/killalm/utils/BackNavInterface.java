/*
 * Lets an implementer decide whether a back press may proceed.
 */
package com.privenex.killalm.utils;

public interface BackNavInterface {
    boolean allowBackPress();
}
