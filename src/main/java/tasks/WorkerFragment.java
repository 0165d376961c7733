/*
 * Runs a TaskBody on an AsyncTask inside a retained fragment, with an optional progress dialog
 * tagged tag + "progressDialog". The caller sets runnable, args, listener and showDialog, then
 * calls start. onAttach stores the fragment manager, and onCreate shows the dialog and launches
 * the task. WorkerTask calls cancel when the work finishes.
 */
package tasks;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import state.StateHolder;

/**
 * Retained, non-visual fragment that runs a TaskBody in a WorkerTask and
 * optionally shows a progress dialog while it runs.
 */

public final class WorkerFragment extends Fragment {

  public static final int INITIAL_STATE;
  
  static {
    INITIAL_STATE = 0;
  }
   
  
  public boolean running = false;
 
  public boolean showDialog = true;  
  public ProgressDialogFragment dialog;
  public WorkerTask task;
  public TaskBody runnable;
  public String tag;
  public FragmentManager fragmentManager;
  public Bundle args;
  public TaskCallback listener;
  
  public WorkerFragment() {
    
  }


  public final boolean isDialogShowing() {

    String dialogTag = tag + "progressDialog";
    Fragment frag = fragmentManager.findFragmentByTag(dialogTag);
    // True when any fragment carries the derived tag, for example tag "load" gives
    // "loadprogressDialog"; needs fragmentManager to be set.
    return frag != null ? true : false;
  }

  

  /**
   * Starts the worker under the given tag, cancelling any worker already added with it.
   * @param fm The fragment manager to add this fragment to
   * @param tag The tag to identify this fragment
   */
  public final synchronized void start(FragmentManager fm, String tag) {
    if (StateHolder.isEnabled()) {}

    try {
      // A second start on the same instance fails, and the exception is rethrown as
      // IllegalStateException.
      if (running) {
        throw new Exception("Worker is already running");
      }

      this.tag = tag;

      WorkerFragment oldWorker = (WorkerFragment) fm.findFragmentByTag(tag);
      // Cancels any worker already registered under this tag, together with its task and dialog.
      if (oldWorker != null) {
        oldWorker.cancel();
      }

      FragmentTransaction ft = fm.beginTransaction();
      ft.add(this, tag);
      ft.commit();
      // The commit is asynchronous, so onAttach and onCreate run after start has returned.
      running = true;

    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }

  }


  /**
   * Cancels the work and frees resources.
   */
  public final synchronized void cancel() {
    if (StateHolder.isEnabled()) {}
    
    try {
      // Needs fragmentManager from onAttach; if it is null, the exception is caught and the later
      // steps are skipped.
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.remove(this);
      ft.commitAllowingStateLoss();
      
      // Allowing state loss lets cancel proceed after the host has saved its state.
      if (showDialog && isDialogShowing()) {
        dialog.dismissAllowingStateLoss();
      }

      if (task != null) {
        task.cancel(true);
      }
      
      task = null;

      running = false;
    }
    catch (Exception e) {
     
    }

  }


  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    if (StateHolder.isEnabled()) {}

    // Cached for isDialogShowing, cancel and showing the dialog, then cleared in onDetach.
    fragmentManager = getFragmentManager();

  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    

    // A retained fragment is not recreated on configuration change, so the dialog and task start
    // only once per worker.
    setRetainInstance(true);

    dialog = new ProgressDialogFragment();

    dialog.worker = this;
    
    if (showDialog) {
      dialog.show(fragmentManager, tag + "progressDialog");
    }

    task = new WorkerTask();
    task.owner = this;
    // args travels as the single element of a Bundle array, which WorkerTask casts back.
    task.execute(new Bundle[] {args});
   
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    if (StateHolder.isEnabled()) {}
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    if (StateHolder.isEnabled()) {}

    fragmentManager = null;
  }

}
