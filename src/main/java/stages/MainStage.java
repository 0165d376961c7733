package stages;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;

import com.privenex.uitasks.TaskResult;
import com.privenex.uitasks.UiStep;
import com.privenex.uitasks.UiTask;

public class MainStage extends UiStep {
    public static String TAG = "MainStage";

    public Rect settingsNodeRect = new Rect();
    private String mAppPackage;

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;
    }

    @Override
    public TaskResult onExecute() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        return TaskResult.ok();
    }
}
