package common;

import androidx.work.WorkInfo;

import com.tortevik.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Kind 2: when the one-off notification poll has finished, the page gets the fresh state. */
public final class CallbackHolder implements Function1<Object, Unit> {
    public final int kind;
    public final MainActivity activity;

    public CallbackHolder(int kind, MainActivity activity) {
        this.kind = kind;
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
