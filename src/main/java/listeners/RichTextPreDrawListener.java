/*
 * One-shot pre-draw hook that applies a RichTextView's rich text before its next draw, then
 * removes itself from the observer.
 */
package listeners;

import android.view.ViewTreeObserver;

import com.privenex.taflib.ui.components.RichTextView;

import java.lang.ref.WeakReference;

/**
 * Applies the rich text before the view is drawn, then unregisters itself.
 */
public final class RichTextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
  public final WeakReference viewRef;

  public RichTextPreDrawListener(RichTextView view) {
    viewRef =  new WeakReference(view);
  }

  @Override
  public final boolean onPreDraw() {
    
    RichTextView view = (RichTextView)viewRef.get();
    // With the view collected there is no observer to leave, so it stays registered.
    if (view == null)
      return true;
    
    try {
      view.applyRichText();
    } 
    catch (Exception ex) {}
    // Reached even when applyRichText throws, because that exception is swallowed.
    view.getViewTreeObserver().removeOnPreDrawListener(this);

    return true;
  }
}
