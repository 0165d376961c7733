/*
 * Touch listener that sets a ShadowWrapper's pressed flag on touch down and clears it on up or
 * cancel, each time redrawing the shadow and invalidating the wrapper.
 */
package listeners;

import android.view.MotionEvent;
import android.view.View;

import com.privenex.taflib.ui.components.ShadowWrapper;

/**
 * Toggles the pressed shadow of a ShadowWrapper on touch events.
 */
public final class ShadowTouchListener implements View.OnTouchListener {
  public final ShadowWrapper shadow;

  public ShadowTouchListener(ShadowWrapper shadow) {
    this.shadow = shadow;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {

    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      shadow.pressed = true;
      shadow.drawShadow();
      shadow.invalidate();
    }
    else if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      shadow.pressed = false;
      shadow.drawShadow();
      shadow.invalidate();
    }

    // Returns false so the event is not consumed and the view's own touch handling still runs.
    return false;
  }
}
