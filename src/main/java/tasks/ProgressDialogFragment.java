/*
 * Builds a retained, untitled progress dialog whose content is an indeterminate spinner with a
 * message label beside it, created in code. The WorkerFragment that shows it sets the worker
 * field. The spinner and the label are kept in fields once the view is built.
 */
package tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public final class ProgressDialogFragment extends DialogFragment {

  public WorkerFragment worker;
  public Context appContext;
  public ProgressBar progressBar;
  public TextView messageView;
  
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getActivity must be non-null here; the application context is then used for every view and
    // for reading resources.
    appContext = getActivity().getApplicationContext();
    // Retaining the instance keeps the dialog across configuration changes instead of recreating
    // it.
    setRetainInstance(true);
  }

  @Override
  public final View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {

    Resources resources = appContext.getResources();
    // 7 dp in pixels, for example 21 px at density 3; a blank DisplayMetrics is the fallback when
    // resources is null.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
        resources != null ? resources.getDisplayMetrics() : new DisplayMetrics());
    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
        resources != null ? resources.getDisplayMetrics() : new DisplayMetrics());
    
    // Must run before any content is added, because requestFeature fails once the window has
    // content.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    LinearLayout layout = new LinearLayout(appContext);

    layout.setOrientation(LinearLayout.HORIZONTAL);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layout.setGravity(Gravity.CENTER);
    layout.setPadding(padding, padding, padding, padding);

    progressBar = new ProgressBar(appContext);
    progressBar.setIndeterminate(true);

    messageView = new TextView(appContext);
    messageView.setTextAppearance(appContext, android.R.style.TextAppearance_Medium);
    messageView.setText(null);

    layout.addView(progressBar, lp);
    
    // Gives the message a 10 dp gap on its left.
    lp.setMargins(margin, 0, 0, 0);
    layout.addView(messageView, lp);
    
    // Touches outside the dialog do not dismiss it.
    getDialog().setCanceledOnTouchOutside(false);

    return layout;
  }

  /**
   * Clears the dismiss message of the retained dialog before its view is destroyed.
   */
  @Override
  public final void onDestroyView() {
    // Runs only when a dialog exists and the instance is retained; with the message cleared,
    // tearing down the dialog's window sends no dismiss callback.
    if (getDialog() != null && getRetainInstance())
      getDialog().setDismissMessage(null);
    super.onDestroyView();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }

}
