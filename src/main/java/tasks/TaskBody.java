/*
 * Background work run by WorkerTask: it takes an argument bundle and returns a result bundle.
 */
package tasks;

import android.os.Bundle;

public interface TaskBody {

  Bundle run(WorkerTask wt,Bundle args);
}
