package stages;

import com.privenex.uitasks.UiStep;
import com.privenex.uitasks.UiTask;

public class ConfirmStage extends UiStep {
    public static String TAG = "ConfirmStage";

    public ConfirmStage(UiTask task) {
        super(task);
    }
}
