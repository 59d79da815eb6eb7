package com.tortevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import adid.AdvertisingIdProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.myket.billingclient.util.DialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The billing SDK's ad-id sheet, built with the app's three listeners. */
@RunWith(RobolectricTestRunner.class)
public class AdIdSheetTest {
    @After
    public void tearDown() {
        AdvertisingIdProvider.setId(null);
        DialogActivity.adId = null;
    }

    private void pressAndAwait(BottomSheetDialog dialog) throws InterruptedException {
        ((Button) ((ViewGroup) dialog.findViewById(R.id.design_bottom_sheet)).getChildAt(0)).performClick();
        for (int i = 0; i < 100 && DialogActivity.adId == null; i++) {
            Thread.sleep(20);
            Host.idle();
        }
    }

    @Test
    public void sheetOpensExpandedWithSideMargins() {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        Host.idle();
        BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View sheet = dialog.findViewById(R.id.design_bottom_sheet);
        int margin = activity.getResources().getDimensionPixelOffset(2131099730);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) sheet.getLayoutParams()).leftMargin);
        assertEquals(margin, ((ViewGroup.MarginLayoutParams) sheet.getLayoutParams()).rightMargin);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());

        dialog.dismiss();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonFetchesTheIdOffTheMainThreadAndCloses() throws Exception {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
        pressAndAwait((BottomSheetDialog) ShadowDialog.getLatestDialog());
        assertEquals("", DialogActivity.adId);
        assertTrue(activity.isFinishing());

        AdvertisingIdProvider.setId("ad-42");
        DialogActivity.adId = null;
        Robolectric.buildActivity(DialogActivity.class).setup();
        pressAndAwait((BottomSheetDialog) ShadowDialog.getLatestDialog());
        assertEquals("ad-42", DialogActivity.adId);
    }
}
