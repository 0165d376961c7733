/*
 * a ignores all four arguments and returns null, and b forwards to a, so b also returns null.
 */
package androidx.compose.runtime;

public final class d_2<T> {
    public static Object a(SnapshotMutationPolicy snapshotMutationPolicy, Object obj, Object obj2, Object obj3) {
        return null;
    }

    public static Object b(SnapshotMutationPolicy snapshotMutationPolicy, Object obj, Object obj2, Object obj3) {
        return a(snapshotMutationPolicy, obj, obj2, obj3);
    }

}
