package elrotro;

import com.privenex.uitasks.TaskResult;
import com.privenex.uitasks.UiStep;
import com.privenex.uitasks.UiStepAction;

public final class NoOpAction extends UiStepAction {

    public NoOpAction(UiStep step) {
        super(step);
    }

    @Override
    public final TaskResult execute() {
        return TaskResult.ok();
    }
}
