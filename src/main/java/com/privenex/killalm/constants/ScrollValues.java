/*
 * String keys for four scroll types: smooth, constant speed, variable speed and recycling.
 */
package com.privenex.killalm.constants;

public interface ScrollValues {
    String SMOOTH = "smooth";
    String SPEED_CONSTANT = "speedConstant";
    String SPEED_VARIABLE = "speedVariable";
    String RECYCLING = "recycling";

}
