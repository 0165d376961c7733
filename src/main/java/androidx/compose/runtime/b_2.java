package androidx.compose.runtime;

public final class b_2 {
    static {
        Composer.Companion companion = Composer.Companion_2;
    }

    @ComposeCompilerApi
    public static boolean f(Composer composer, long j) {
        return composer.changed(j);
    }

    @ComposeCompilerApi
    public static boolean c(Composer composer, double d) {
        return composer.changed(d);
    }

    @ComposeCompilerApi
    public static boolean g(Composer composer, short val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean a(Composer composer, byte val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean h(Composer composer, boolean val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean b(Composer composer, char val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean e(Composer composer, int val) {
        return composer.changed(val);
    }

    @ComposeCompilerApi
    public static boolean d(Composer composer, float val) {
        return composer.changed(val);
    }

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
