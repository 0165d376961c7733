package stages;

import com.privenex.uitasks.UiStep;
import com.privenex.uitasks.UiTask;

/** Waits for the force-stop confirm dialog; its action clicks OK. */
public class ConfirmStage extends UiStep {
    public static String TAG = "ConfirmStage";

    public ConfirmStage(UiTask task) {
        super(task);
    }
}
