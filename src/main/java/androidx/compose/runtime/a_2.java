/*
 * Static Applier helpers: c forwards to a and d forwards to b, and a and b do nothing.
 */
package androidx.compose.runtime;

public final class a_2<N> {
    public static void a(Applier applier) {

    }

    public static void b(Applier applier) {

    }

    public static void c(Applier applier) {
        a(applier);
    }

    public static void d(Applier applier) {
        b(applier);
    }
}
