/*
 * Handles touches on a RectSelectorView in two modes. Hotspots are checked first: a touch inside
 * one's bounds, or any event during its drag, resizes the target along that edge and sets the
 * stroke colour to active or normal. Otherwise the whole view is dragged and clamped inside its
 * RelativeLayout parent. Every path returns false, so the event is never consumed.
 */
package touch;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.privenex.taflib.helpers.ViewLayoutUtils;
import com.privenex.taflib.ui.components.hotspot.RectSelectorView;

import java.lang.ref.WeakReference;

public final class RectSelectorTouchListener implements View.OnTouchListener {
  /**
   * Held weakly so the listener does not keep the view alive.
   */
  public final WeakReference viewRef;

  public RectSelectorTouchListener(RectSelectorView view) {
    viewRef = new WeakReference(view);
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    RectSelectorView view = (RectSelectorView) viewRef.get();
    // Once the view has been collected, events are ignored.
    if (view == null)
      return false;

    int screenX = (int) (event.getRawX());
    int screenY = (int) (event.getRawY());

    // a touch on a hotspot (or an ongoing hotspot drag) resizes the view
    for (SelectorHotspot hotspot : view.handles) {
      int x = (int) event.getX();
      int y = (int) event.getY();
      int rawX = (int) event.getRawX();
      int rawY = (int) event.getRawY();
      boolean handled;
      // Bounds are view-local, like getX and getY, so they are tested directly; an active drag
      // keeps receiving events after the finger leaves the hotspot.
      if (!hotspot.bounds.contains(x, y) && !hotspot.dragging) {
        handled = false;
      }
      else {
        View target = hotspot.target;
        Point location = ViewLayoutUtils.getWindowLocation(target);
        int offsetX = rawX - location.x;
        // Finger position relative to the target's window location; for example, raw 300 with the
        // target at 250 gives 50.
        int offsetY = rawY - location.y;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Point startOffset = hotspot.startOffset;
          startOffset.x = offsetX;
          startOffset.y = offsetY;
          Point lastPoint = hotspot.lastPoint;
          lastPoint.x = rawX;
          lastPoint.y = rawY;
          hotspot.dragging = true;
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
          hotspot.dragging = false;
        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {
          if (hotspot.dragging) {
            Point lastPoint = hotspot.lastPoint;
            // Change since the previous event; for example, lastPoint 100 and raw 112 give dx 12.
            int dx = rawX - lastPoint.x;
            int dy = rawY - lastPoint.y;
            int minSize = hotspot.initialThickness;
            int edge = hotspot.edge;
            if (edge == 0) {
              // top edge: move the view and resize it upwards
              target.setY(rawY - hotspot.startOffset.y);
              // Moving up gives a negative dy, so -dy grows the height; a dy of -8 grows it by 8.
              ViewLayoutUtils.resize(target, 0, -dy, minSize);
            }
            else if (edge == 1) {
              // right edge
              ViewLayoutUtils.resize(target, dx, 0, minSize);
            }
            else if (edge == 2) {
              // bottom edge
              ViewLayoutUtils.resize(target, 0, dy, minSize);
            }
            else if (edge == 3) {
              // left edge: move the view and resize it leftwards
              target.setX(rawX - hotspot.startOffset.x);
              // Moving left gives a negative dx, so -dx widens the view as its left edge follows
              // the finger.
              ViewLayoutUtils.resize(target, -dx, 0, minSize);
            }
            // Storing the point makes the next delta incremental rather than counted from the
            // touch down.
            Point newLastPoint = hotspot.lastPoint;
            newLastPoint.x = rawX;
            newLastPoint.y = rawY;
          }
        }
        else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
          hotspot.dragging = false;
        }
        // Every event that reaches this branch counts as handled, whatever its action.
        handled = true;
      }

      if (handled) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          view.currentColor = view.selectorActiveColor;
          view.strokePaint.setColor(view.currentColor);
          // The canvas is cleared and redrawn while holding view.lock, so this drawing does not
          // interleave with other holders of that lock.
          synchronized (view.lock) {
            view.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            view.drawSelector(view.canvas);
          }
          view.invalidate();
        }
        else if (event.getAction() == MotionEvent.ACTION_UP
            || event.getAction() == MotionEvent.ACTION_CANCEL) {
          RectSelectorView.applyCurrentColor(view, view.selectorColor);
        }
        // Only the first handled hotspot is processed, and the whole-view drag is skipped.
        return false;
      }
    }

    // otherwise the whole view is dragged inside its parent
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
      Point location = ViewLayoutUtils.getWindowLocation(view);
      // Touch offset inside the view, used by later moves to keep the finger at the same spot.
      view.dragOffsetX = screenX - location.x;
      view.dragOffsetY = screenY - location.y;
      view.dragging = true;
    }
    else if (event.getAction() == MotionEvent.ACTION_UP) {
      view.dragging = false;
    }
    else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      if (view.dragging) {
        RelativeLayout parent = (RelativeLayout) view.getParent();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int newPosX = Math.round(screenX - view.dragOffsetX);
        int newPosY = Math.round(screenY - view.dragOffsetY);
        // Clamps to the parent: with parent width 500 and view width 100, x 450 becomes 400, and
        // any negative value becomes 0.
        if (newPosX < 0) {
          newPosX = 0;
        }
        if (view.getWidth() + newPosX >= parentWidth) {
          newPosX = parentWidth - view.getWidth();
        }
        if (newPosY < 0) {
          newPosY = 0;
        }
        if (view.getHeight() + newPosY >= parentHeight) {
          newPosY = parentHeight - view.getHeight();
        }
        view.setX(newPosX);
        view.setY(newPosY);

      }

    }

    return false;
  }
}
