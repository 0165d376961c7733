/*
 * Both methods ignore their MonotonicFrameClock argument and return the shared
 * MonotonicFrameClock.Key_2; b delegates to a.
 */
package androidx.compose.runtime;

import coroutines.CoroutineKey;

public final class c_2 {
    static {
        MonotonicFrameClock.Key key = MonotonicFrameClock.Key_2;
    }

    public static CoroutineKey b(MonotonicFrameClock monotonicFrameClock) {
        return a(monotonicFrameClock);
    }

    public static CoroutineKey a(MonotonicFrameClock monotonicFrameClock) {
        return MonotonicFrameClock.Key_2;
    }

}
