/*
 * Same deferred boolean write as the plain task, but it also carries a file name, which run passes
 * to prefs.put as the first argument, ahead of the key and value.
 */
package com.privenex.taflib.helpers;

public final class PutKeyedBooleanTask implements Runnable {
   public final PrefsEditor prefs;
   public final String fileName;
   public final String key;
   public final boolean value;

   public PutKeyedBooleanTask(PrefsEditor prefs, String fileName, String key, boolean value) {
      this.prefs = prefs;
      this.fileName = fileName;
      this.key = key;
      this.value = value;
   }

   @Override
   public final void run() {
      this.prefs.put(this.fileName, this.key, this.value);
   }


}
