/*
 * Contract for an object that checks its constraints and accepts runnables to execute.
 */
package com.privenex.killalm.logic;

public interface AppController {
    boolean checkConstraints();

    void post(Runnable runnable);

}
