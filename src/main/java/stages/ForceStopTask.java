package stages;

import com.privenex.uitasks.UiTask;

import elrotro.ConfirmActionLegacy;
import elrotro.StartActionLegacy;

public class ForceStopTask extends UiTask {
    public static String TAG = "ForceStopTask";

    public boolean monitorContentChanges = false;
    String mId;

    public ForceStopTask(String appPackage) {
        mId = appPackage;
        MainStage mainStage = new MainStage(this, appPackage);
        mainStage.actions.add(new StartActionLegacy(mainStage));
        steps.put(MainStage.TAG, mainStage);
        ConfirmStage confirmStage = new ConfirmStage(this);
        confirmStage.actions.add(new ConfirmActionLegacy(confirmStage));
        steps.put(ConfirmStage.TAG, confirmStage);
    }

    @Override
    public String describe() {
        return mId;
    }
}
