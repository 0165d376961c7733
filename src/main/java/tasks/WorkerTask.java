/*
 * AsyncTask that runs its owner's TaskBody in the background on the first argument bundle. On
 * completion it cancels the owner and hands the result to the owner's listener, which also
 * receives progress values.
 */
package tasks;

import android.os.AsyncTask;
import android.os.Bundle;

public final class WorkerTask extends AsyncTask {
  public WorkerFragment owner;

  @Override
  public final Bundle doInBackground(Object ... args) {
    Bundle[] bundles = (Bundle[]) args;
    Bundle data = null;

    // Exceptions from the body are swallowed, and the listener then receives null.
    try {
      if (owner != null) {
        data = owner.runnable.run(this, bundles[0]);
      }
    }
    catch (Exception e) {
    }
    return data;
  }

  @Override
  public final void onPostExecute(Object arg) {
    Bundle data = (Bundle)arg;
    if (owner != null ) {
      owner.cancel();
      
      if(owner.listener != null)
        owner.listener.onTaskFinished(data);
    }
  }

  @Override
  public final void onProgressUpdate (Object... progress) {
    Integer[] prog = (Integer[]) progress;
    if (owner != null) {
      if(owner.listener != null)
        owner.listener.onProgress(prog[0]);  
      
    }
  }
}
