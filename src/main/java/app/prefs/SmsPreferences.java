package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings: store 1 is "tortevik" (token, forwarding), store 2 the widget cache
 * "tortevik_widget" (categories, default account).
 */
public final class SmsPreferences {
    public final SharedPreferences prefs;

    public SmsPreferences(Context context) {
        this(context, 1);
    }

    public SmsPreferences(Context context, int store) {
        this.prefs = context.getApplicationContext().getSharedPreferences(store == 2 ? "tortevik_widget" : "tortevik", Context.MODE_PRIVATE);
    }

    /** The cached category names, split on U+001F, blanks left out. */
    public List<String> getCategories() {
        String joined = prefs.getString("categories", "");
        List<String> names = new ArrayList<>();
        for (String name : (joined == null ? "" : joined).split("\u001F")) {
            if (!name.trim().isEmpty()) {
                names.add(name);
            }
        }
        return names;
    }
}
