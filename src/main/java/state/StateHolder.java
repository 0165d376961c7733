/*
 * Static global state: a weak context reference and a debug flag reported by isEnabled.
 */
package state;

import java.lang.ref.WeakReference;

public final class StateHolder {
  static public WeakReference contextRef;

  public static boolean debugEnabled;

  public static boolean isEnabled() {
    return debugEnabled;
  }
  
}
