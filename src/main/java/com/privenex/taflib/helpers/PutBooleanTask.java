/*
 * Captures a preference editor, a key and a boolean when built, and hands them to prefs.put only
 * when run, so the write can be deferred or posted.
 */
package com.privenex.taflib.helpers;

public final class PutBooleanTask implements Runnable {
   public final PrefsEditor prefs;
   public final String key;
   public final boolean value;

   public PutBooleanTask(PrefsEditor prefs, String key, boolean value) {
      this.prefs = prefs;
      this.key = key;
      this.value = value;
   }

   @Override
   public final void run() {
      this.prefs.put(this.key, this.value);
   }


}
