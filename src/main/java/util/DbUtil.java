package util;

import android.view.View;
import android.view.ViewGroup;

import androidx.work.impl.model.WorkSpec;

import common.GenerationalId;

/** Lookups the screens and work helpers share. */
public abstract class DbUtil {
    /** Finds id among root's descendants (root itself excluded); null when absent. */
    public static View findChildViewById(View root, int id) {
        if (!(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static GenerationalId generationalIdOf(WorkSpec spec) {
        return new GenerationalId(spec.id);
    }
}
