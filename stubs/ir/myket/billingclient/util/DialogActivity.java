// STAND-IN for the Myket billing SDK's DialogActivity (the SDK is not served here): a bottom
// sheet whose button fetches the advertising id and hands it back through deliverAdId.
package ir.myket.billingclient.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import app.support.AdIdFetchClickListener;
import app.support.BottomSheetShowListener;
import app.support.DialogDismissListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DialogActivity extends Activity {
    /** The last advertising id handed back; "" when the service had none. */
    public static volatile String adId;

    public static void deliverAdId(String id) {
        adId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar);
        super.onCreate(savedInstanceState);
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        Button button = new Button(this);
        button.setText("ادامه");
        button.setOnClickListener(new AdIdFetchClickListener(this, dialog));
        dialog.setContentView(button);
        dialog.setOnShowListener(new BottomSheetShowListener(this));
        dialog.setOnDismissListener(new DialogDismissListener(this));
        dialog.show();
    }
}
