package touch;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

/**
 * A touch area on one edge of a view, used to resize it.
 */
public final class SelectorHotspot {
  // the view that owns this hotspot
  public final View target;
  
  // the bounds of this hotspot, relative to the target view
  public RectF bounds;
  public final int initialThickness;
  public int thickness;
  public int color;
  // 0 = top, 1 = right, 2 = bottom, 3 = left
  public final int edge;
  // offset of the touch point from the target view's location
  public Point startOffset;
  public Point lastPoint;
  public boolean dragging;
  public Paint paint;
  
  /**
   * Bounds use the target's current size, so a hotspot built before layout has bounds based on
   * zero size until updateBounds runs again.
   */
  public SelectorHotspot(View target, int edge, int thickness, int color) {
    this.target = target;
    this.edge = edge;
    this.thickness = thickness;
    this.color = color;
    // Kept unchanged and used as the minimum size when a drag resizes the target.
    this.initialThickness = thickness;

    startOffset = new Point();
    lastPoint = new Point();
    updateBounds();

    paint = new Paint();
    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    paint.setDither(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
  }

  /**
   * Update the bounds of the current hotspot.
   */
  public final void updateBounds() {
    
    int viewWidth = target.getWidth();
    int viewHeight = target.getHeight();
    // Integer halving drops a pixel on odd thickness. For example, thickness 15 on a view 200 wide
    // gives x from 93 to 107, which is 14 wide.
    int halftHotspotWidth = thickness / 2;
    int viewCenterX = viewWidth / 2;
    int hspMinX = viewCenterX - halftHotspotWidth;
    int hspMaxX = viewCenterX + halftHotspotWidth;
    int halftHotspotHeight = thickness / 2;
    int viewCenterY = viewHeight / 2;
    int hspMinY = viewCenterY - halftHotspotHeight;
    int hspMaxY = viewCenterY + halftHotspotHeight;

    // An edge other than 0 to 3 leaves bounds unchanged, which is null if bounds was never set.
    if (edge == 0) {
      bounds = new RectF(hspMinX, 0, hspMaxX, thickness);

    }
    else if (edge == 1) {
      bounds = new RectF(viewWidth - thickness, hspMinY, viewWidth, hspMaxY);
    }
    else if (edge == 2) {
      bounds = new RectF(hspMinX, viewHeight - thickness, hspMaxX, viewHeight);
    }
    else if (edge == 3) {
      bounds = new RectF( 0, hspMinY, thickness, hspMaxY);
    }

  }
  
}
