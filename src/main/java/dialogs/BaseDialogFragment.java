package dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment that dismisses itself when it is recreated from a saved state.
 */
public class BaseDialogFragment extends DialogFragment  {

	public static String TAG = "BaseDialogFragment";

	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A non-null saved state means the fragment was recreated, so it closes itself instead of
    // showing again.
    if (savedInstanceState != null) {
      dismiss();
    }
  }
}
