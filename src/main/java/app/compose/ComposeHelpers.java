/*
 * Static helpers for code that drives a Composer directly, builds vector paths, combines hash
 * codes and fills inspector metadata. Several helpers pair their main call with
 * composer.startReplaceableGroup or endReplaceableGroup. Callers must balance each group a helper
 * opens or closes against their own calls, or the composer's group nesting breaks. The path
 * helpers append commands to one PathBuilder in call order and return it or its node list so later
 * helpers can keep adding. The hash helpers share one pattern: add a value's hash to a seed, then
 * multiply, with int overflow wrapping silently.
 */
package app.compose;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.runtime.Applier;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RememberManager;
import androidx.compose.runtime.SkippableUpdater;
import androidx.compose.runtime.SlotWriter;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.State;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.compose.ui.platform.ViewConfiguration;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.Dp;
import androidx.compose.ui.unit.IntOffset;
import androidx.compose.ui.unit.IntOffsetKt;
import androidx.compose.ui.unit.LayoutDirection;

import java.util.List;

import functions.ComposableLambda;
import functions.ComposableUpdaterLambda;

public abstract class ComposeHelpers {
    public static State rememberColorState(long color, Composer composer, int changed) {
        // The color long is boxed into Color before it is remembered. The replaceable group is
        // then closed, so the caller must have opened one just before.
        State<Color> rememberUpdatedState = SnapshotStateKt.rememberUpdatedState(Color.box_impl(color), composer, changed);
        composer.endReplaceableGroup();
        return rememberUpdatedState;
    }

    public static int combineDpHash(float dp, int initial, int prime) {
        // The addition happens before the multiplication: initial 1, a Dp hash of 5 and prime 31
        // give (1 + 5) * 31 = 186.
        return (prime * (initial + Dp.hashCode_impl(dp)));
    }

    public static PathBuilder startLinePath(float startX, float startY, float endX, float endY) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(startX, startY);
        // The line runs from (startX, startY) to (endX, endY), and the builder is returned so more
        // segments can follow.
        pathBuilder.lineTo(endX, endY);
        return pathBuilder;
    }

    public static PathBuilder startPath(float startX, float startY) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(startX, startY);
        return pathBuilder;
    }

    public static PathBuilder startRelativeLinePath(float startX, float startY, float dx, float dy) {
        PathBuilder pathBuilder = new PathBuilder();
        pathBuilder.moveTo(startX, startY);
        // The offset is measured from the start point: start (2, 3) with dx 4, dy 0 ends the line
        // at (6, 3).
        pathBuilder.lineToRelative(dx, dy);
        return pathBuilder;
    }

    public static List appendRelativeLinesClose(PathBuilder builder, float dx1, float dy1, float dx2, float dy2) {
        // Each offset is taken from the end of the previous segment. From (0, 0), offsets (4, 0)
        // then (0, 4) reach (4, 0) and (4, 4), and close then joins back to the start of the
        // subpath.
        builder.lineToRelative(dx1, dy1);
        builder.lineToRelative(dx2, dy2);
        builder.close();
        return builder.getNodes();
    }

    /** Append a relative reflective curve and close the path. */
    public static List appendCubicToClose(PathBuilder builder, float dx1, float dy1, float dx2, float dy2) {
        // As in the SVG "s" command, the first control point mirrors the previous curve's second
        // control point. (dx1, dy1) is the second control point and (dx2, dy2) is the end, both
        // relative to the current point.
        builder.reflectiveCurveToRelative(dx1, dy1, dx2, dy2);
        builder.close();
        return builder.getNodes();
    }

    public static float toVirtualX(float x, float minX, float scaleFactor, float offset) {
        // Shifts x so that minX maps to offset before scaling: x 15, minX 10, scale 2, offset 3
        // give (15 - 10) * 2 + 3 = 13.
        return (x - minX) * scaleFactor + offset;
    }

    public static float scaleOffsetThenScale(float value, float scale, float offset, float factor) {
        // The offset is added before the final factor: value 2, scale 3, offset 1, factor 10 give
        // (6 + 1) * 10 = 70.
        return (value * scale + offset) * factor;
    }

    public static int combineHashCode(float value, int seed, int factor) {
        // Uses the raw IEEE bits, so 0.0f and -0.0f hash differently, while all NaNs collapse to
        // the one canonical bit pattern.
        return (seed + Float.floatToIntBits(value)) * factor;
    }

    public static int combineColorHash(long color, int seed, int factor) {
        return (seed + Color.hashCode_impl(color)) * factor;
    }

    public static long withXAndShiftedY(long offset, int dy, int x) {
        // Keeps only the y of offset and replaces its x: offset (5, 10), dy 2 and x 7 give (7,
        // 12).
        return IntOffsetKt.IntOffset(x, IntOffset.getY_impl(offset) + dy);
    }

    public static SkippableUpdater createSkippableUpdater(ComposeUiNode.Companion companion, Composer composer, MeasurePolicy measurePolicy, Composer composer2, Density density, Composer composer3, LayoutDirection layoutDirection, Composer composer4, ViewConfiguration viewConfiguration, Composer composer5, Composer composer6) {
        // The four properties are written in this order, each through the setter the companion
        // supplies for it. The composer arguments may all be the same object.
        Updater.set_impl_2(composer, measurePolicy, companion.getSetMeasurePolicy());
        Updater.set_impl_2(composer2, density, companion.getSetDensity());
        Updater.set_impl_2(composer3, layoutDirection, companion.getSetLayoutDirection());
        Updater.set_impl_2(composer4, viewConfiguration, companion.getSetViewConfiguration());
        composer5.enableReusing();
        // Reuse is enabled on composer5 before composer6 is wrapped, so the returned updater is
        // built after that switch.
        return SkippableUpdater.box_impl(SkippableUpdater.constructor_impl(composer6));
    }

    public static MeasurePolicy rememberBoxPolicy(Alignment.Companion companion, boolean propagateMinConstraints, Composer composer, int changed, int key) {
        // Alignment is fixed to top-start. The policy is obtained before the group with key opens,
        // and the caller must later end that group.
        MeasurePolicy rememberBoxMeasurePolicy = BoxKt.rememberBoxMeasurePolicy(companion.getTopStart(), propagateMinConstraints, composer, changed);
        composer.startReplaceableGroup(key);
        return rememberBoxMeasurePolicy;
    }

    public static ValueElementSequence addDpInspectorProperty(float radius, ValueElementSequence elementSequence, String propertyName, InspectorInfo inspectorInfo) {
        // The radius is written to elementSequence, but the return value is whatever
        // inspectorInfo.getProperties yields.
        elementSequence.set(propertyName, Dp.box_impl(radius));
        return inspectorInfo.getProperties();
    }

    public static ValueElementSequence setInspectorName(InspectorInfo inspectorInfo, String propertyName, String name) {
        // Only the inspector name is set; the properties are then returned so the caller can add
        // entries.
        inspectorInfo.setName(name);
        return inspectorInfo.getProperties();
    }

    public static ValueElementSequence addBooleanInspectorProperty(boolean value, ValueElementSequence elementSequence, String propertyName, InspectorInfo inspectorInfo) {
        elementSequence.set(propertyName, value);
        return inspectorInfo.getProperties();
    }

    public static Object consumeLocalDensity(Composer composer, int key) {
        // The group is opened first so that the LocalDensity read falls inside it, and the caller
        // must end the group afterwards.
        composer.startReplaceableGroup(key);
        return composer.consume(CompositionLocalsKt.getLocalDensity());
    }

    public static String concatStringInt(String s1, int i) {
        // Appends i in decimal, so ("w", 12) gives "w12".
        return new StringBuilder(s1).append(i).toString();
    }

    public static String concatStringIntChar(String s1, int i, char c) {
        // ("w", 12, 'x') gives "w12x".
        return new StringBuilder(s1).append(i).append(c).toString();
    }

    public static StringBuilder concatStringIntString(String s1, int i, String s2) {
        // Returns the builder itself rather than a String, so the caller can keep appending.
        return new StringBuilder(s1).append(i).append(s2);
    }

    public static String appendFloatChar(StringBuilder sb, float dp, char c) {
        // The float is appended in Java's decimal form, so 1.5f and 'x' add "1.5x" to the caller's
        // builder, which stays changed.
        sb.append(dp);
        sb.append(c);
        return sb.toString();
    }

    public static String appendIntChar(StringBuilder builder, int value, char suffix) {
        // Changes the caller's builder in place before returning its contents.
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /** Append two absolute lines, close, and return nodes. */
    public static List appendLinesClose(PathBuilder builder, float x1, float y1, float x2, float y2) {
        // Both points are absolute. Closing returns the pen to the start of the current subpath
        // before the node list is returned.
        builder.lineTo(x1, y1);
        builder.lineTo(x2, y2);
        builder.close();
        return builder.getNodes();
    }

    /** Append an absolute line and a relative vertical line, then close the path. */
    public static void appendLineVerticalClose(PathBuilder builder, float x, float y, float dy) {
        // The vertical segment starts at (x, y), so it ends at (x, y + dy) before the path closes.
        builder.lineTo(x, y);
        builder.verticalLineToRelative(dy);
        builder.close();
    }

    /** Move to a point, then append relative horizontal and vertical lines. */
    public static void moveAndAppendHorizontalVertical(PathBuilder builder, float x, float y, float dx, float dy) {
        // The path is left open: from (1, 1), dx 3 reaches (4, 1) and dy 2 then reaches (4, 3).
        builder.moveTo(x, y);
        builder.horizontalLineToRelative(dx);
        builder.verticalLineToRelative(dy);
    }

    public static void invokeAndEndGroups(int changed, ComposableLambda composableLambda, Composer composer) {
        // The lambda runs inside the still-open groups. The closes that follow must mirror the
        // caller's opens in reverse: three replaceable groups, then the node, then two more
        // groups.
        composableLambda.invoke(composer, changed);
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
        composer.endNode();
        composer.endReplaceableGroup();
        composer.endReplaceableGroup();
    }

    public static void invokeUpdaterAndStartGroup(int changed, ComposableUpdaterLambda updaterLambda, SkippableUpdater updater, Composer composer, int key) {
        // The group with key opens only after the updater lambda has run, and the caller must
        // close it.
        updaterLambda.invoke(updater, composer, changed);
        composer.startReplaceableGroup(key);
    }

    public static void invokeUpdaterAndStartGroups(int changed, ComposableUpdaterLambda updaterLambda, SkippableUpdater updater, Composer composer, int key, int key2) {
        // key opens first and key2 second, so key2 is the innermost group and has to be ended
        // before key.
        updaterLambda.invoke(updater, composer, changed);
        composer.startReplaceableGroup(key);
        composer.startReplaceableGroup(key2);
    }

    /** Change that does nothing. */
    public static void noOpChange(Applier applier, String s1, SlotWriter writer, String s2, RememberManager manager, String s3) {
    }

}
