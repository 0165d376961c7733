/*
 * Extends Density with press-gesture methods that wait for a pointer release. DefaultImpls holds
 * one static helper per Density unit conversion (dp, sp, px, sizes and rects). Each helper passes
 * its scope, as the density, together with its argument to a matching static method of
 * androidx.compose.ui.unit.a_2, and returns that result unchanged. The helper names keep their
 * hashed suffixes, so overloads of the same conversion differ only in suffix and parameter type.
 * The scope itself keeps no state.
 */
package androidx.compose.foundation.gestures;

import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;

import coroutines.SuspendContinuation;

public interface PressGestureScope extends Density {
    /**
     * Each method takes the scope explicitly as its first parameter, so an implementation of
     * PressGestureScope can route its Density calls here instead of repeating the forwarding.
     */
    final class DefaultImpls {
        public static Rect toRect(PressGestureScope pressGestureScope, DpRect dpRect) {
            return androidx.compose.ui.unit.a_2.i(pressGestureScope, dpRect);
        }

        public static int roundToPx_0680j_4(PressGestureScope pressGestureScope, float f) {
            return androidx.compose.ui.unit.a_2.b(pressGestureScope, f);
        }

        public static float toDp_GaN1DYA(PressGestureScope pressGestureScope, long j) {
            return androidx.compose.ui.unit.a_2.c(pressGestureScope, j);
        }

        public static float toDp_u2uoSUM(PressGestureScope pressGestureScope, float f) {
            return androidx.compose.ui.unit.a_2.d(pressGestureScope, f);
        }

        public static float toDp_u2uoSUM_2(PressGestureScope pressGestureScope, int i) {
            return androidx.compose.ui.unit.a_2.e(pressGestureScope, i);
        }

        public static long toDpSize_k_rfVVM(PressGestureScope pressGestureScope, long j) {
            return androidx.compose.ui.unit.a_2.f(pressGestureScope, j);
        }

        public static float toPx__R2X_6o(PressGestureScope pressGestureScope, long j) {
            return androidx.compose.ui.unit.a_2.g(pressGestureScope, j);
        }

        public static float toPx_0680j_4(PressGestureScope pressGestureScope, float f) {
            return androidx.compose.ui.unit.a_2.h(pressGestureScope, f);
        }

        public static long toSize_XkaWNTQ(PressGestureScope pressGestureScope, long j) {
            return androidx.compose.ui.unit.a_2.j(pressGestureScope, j);
        }

        public static int roundToPx__R2X_6o(PressGestureScope pressGestureScope, long j) {
            return androidx.compose.ui.unit.a_2.a(pressGestureScope, j);
        }

        public static long toSp_kPz2Gy4(PressGestureScope pressGestureScope, float f) {
            return androidx.compose.ui.unit.a_2.l(pressGestureScope, f);
        }

        public static long toSp_kPz2Gy4_2(PressGestureScope pressGestureScope, int i) {
            return androidx.compose.ui.unit.a_2.m(pressGestureScope, i);
        }

        public static long toSp_0xMU5do(PressGestureScope pressGestureScope, float f) {
            return androidx.compose.ui.unit.a_2.k(pressGestureScope, f);
        }
    }

    /**
     * Declared in continuation-passing form: the caller supplies a SuspendContinuation and
     * receives an Object as the result.
     */
    Object awaitRelease(SuspendContinuation suspendContinuation);

    /**
     * Same calling shape as awaitRelease: the continuation goes in and an Object comes back.
     */
    Object tryAwaitRelease(SuspendContinuation suspendContinuation);
}
