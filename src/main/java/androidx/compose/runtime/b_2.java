/*
 * Gives static changed overloads, one per primitive type, that forward to Composer.changed and
 * return its answer. The remaining static methods have empty bodies.
 */
package androidx.compose.runtime;

public final class b_2 {
    static {
        // Reading a static field of Composer here makes the first initialization of b_2 also
        // initialize Composer.
        Composer.Companion companion = Composer.Companion_2;
    }

    /**
     * Java overload resolution picks the overload by the static type of val, so an int argument
     * reaches Composer.changed(int) and is not widened to long.
     */
    @ComposeCompilerApi
    public static boolean changed(Composer composer, long val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, double val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, short val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, byte val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, boolean val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, char val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, int val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean changed(Composer composer, float val) {
        return composer.changed(val);
    }

    /**
     * i, l, m, o and p here, and j, k and n below, have empty bodies, so calling any of them has
     * no effect.
     */
    @ComposeCompilerApi
    public static void i() {

    }

    @ComposeCompilerApi
    public static void l() {

    }

    @InternalComposeApi
    public static void j() {

    }

    @InternalComposeApi
    public static void k() {

    }

    @ComposeCompilerApi
    public static void m() {

    }

    @ComposeCompilerApi
    public static void o() {

    }

    @ComposeCompilerApi
    public static void p() {

    }

    @InternalComposeApi
    public static void n() {

    }

}
