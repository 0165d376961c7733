/*
 * Receives the progress values and the final result bundle of a worker task.
 */
package tasks;

import android.os.Bundle;

public interface TaskCallback {
  void onTaskFinished(Bundle data);
  void onProgress(int val);
}
