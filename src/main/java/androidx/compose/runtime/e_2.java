/*
 * Static concatenation helpers built on StringBuilder or the + operator. Some return a finished
 * String and others return the builder for further appends. i passes a message to
 * ComposerKt.composeRuntimeError and then returns a new ComposeRuntimeException.
 */
package androidx.compose.runtime;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * String-building helpers.
 */
public abstract class e_2 {

    // --- String building ---

    public static String b(String s, int n, String suffix) {
        // n is appended in decimal, so b("item ", 3, "!") gives "item 3!".
        return new StringBuilder(s).append(n).append(suffix).toString();
    }

    public static String j(String s1, String s2) { return s1 + s2; }

    /**
     * Appends to the caller's builder and does not copy it, so sb keeps the exception label after
     * the call.
     */
    public static String a(RecyclerView view, StringBuilder sb) { return sb.append(view.exceptionLabel()).toString(); }

    public static String c(String s1, Fragment f, String s2) {
        return new StringBuilder(s1).append(f).append(s2).toString();
    }

    public static String d(String s1, String s2) { return new StringBuilder(s1).append(s2).toString(); }

    /**
     * Also changes the passed builder in place, putting s1 before s2.
     */
    public static String f(StringBuilder builder, String s1, String s2) { builder.append(s1); builder.append(s2); return builder.toString(); }

    public static String e(String s1, String s2, String s3) { return new StringBuilder(s1).append(s2).append(s3).toString(); }

    public static StringBuilder g(String s1) { return new StringBuilder().append(s1); }

    public static StringBuilder h(String s1, String s2) { return new StringBuilder().append(s1).append(s2); }

    public static errors.ComposeRuntimeException i(String message) {
        // A null message throws NullPointerException from toString before the error call. The
        // returned exception is built without the message.
        androidx.compose.runtime.ComposerKt.composeRuntimeError(message.toString());
        return new errors.ComposeRuntimeException();
    }
}
