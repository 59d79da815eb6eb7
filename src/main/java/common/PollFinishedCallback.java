package common;

import androidx.work.WorkInfo;

import com.tortevik.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** When the one-off notification poll has finished, the page gets the fresh state. */
public final class PollFinishedCallback implements Function1<Object, Unit> {
    public final MainActivity activity;

    public PollFinishedCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object value) {
        List<WorkInfo> infos = (List<WorkInfo>) value;
        for (WorkInfo info : infos) {
            if (info.getState().isFinished()) {
                activity.pushStateToWeb();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
