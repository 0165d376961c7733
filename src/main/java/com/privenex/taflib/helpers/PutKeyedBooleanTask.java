package com.privenex.taflib.helpers;

public final class PutKeyedBooleanTask implements Runnable {
   public final PrefsEditor prefs;
   public final String key;
   public final String value;
   public final boolean enabled;

   public PutKeyedBooleanTask(PrefsEditor prefs, String key, String value, boolean enabled) {
      this.prefs = prefs;
      this.key = key;
      this.value = value;
      this.enabled = enabled;
   }

   @Override
   public final void run() {
      this.prefs.put(this.key, this.value, this.enabled);
   }


}
