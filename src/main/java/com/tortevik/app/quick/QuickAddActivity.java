package com.tortevik.app.quick;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.tortevik.app.R;

import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import app.prefs.SmsPreferences;

import quickadd.AmountWatcher;
import quickadd.CategoryChipListener;
import quickadd.QuickAddClickListener;
import quickadd.SubmitEditorActionListener;

import util.DbUtil;

import ui.QuickAddBinding;

import app.widget.WidgetRenderer;

/**
 * Quick-add sheet. It needs a non-blank API token; without one it shows a toast and closes before
 * any listener is attached.
 */
public final class QuickAddActivity extends AppCompatActivity {
    public QuickAddBinding binding;
    public String selectedCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated with no parent and later cast to FrameLayout, so the layout's root
        // element must stay a FrameLayout or the cast at the binding step throws.
        View root = getLayoutInflater().inflate(R.layout.activity_quick_add, null, false);
        TextView accountLabel = (TextView) DbUtil.findChildViewById(root, R.id.account_label);
        // Each required view is checked, so a layout that lacks one fails here at startup with the
        // resource name, not later with a bare NullPointerException.
        if (accountLabel == null) {
            throw missingView(root, R.id.account_label);
        }
        EditText amountInput = (EditText) DbUtil.findChildViewById(root, R.id.amount_input);
        if (amountInput == null) {
            throw missingView(root, R.id.amount_input);
        }
        Button cancelButton = (Button) DbUtil.findChildViewById(root, R.id.cancel_button);
        if (cancelButton == null) {
            throw missingView(root, R.id.cancel_button);
        }
        ChipGroup categoryChips = (ChipGroup) DbUtil.findChildViewById(root, R.id.category_chips);
        if (categoryChips == null) {
            throw missingView(root, R.id.category_chips);
        }
        TextView previewLabel = (TextView) DbUtil.findChildViewById(root, R.id.preview_label);
        if (previewLabel == null) {
            throw missingView(root, R.id.preview_label);
        }
        Button saveButton = (Button) DbUtil.findChildViewById(root, R.id.save_button);
        if (saveButton == null) {
            throw missingView(root, R.id.save_button);
        }
        View scrim = DbUtil.findChildViewById(root, R.id.scrim);
        if (scrim == null) {
            throw missingView(root, R.id.scrim);
        }
        FrameLayout rootLayout = (FrameLayout) root;
        binding = new QuickAddBinding(rootLayout, accountLabel, amountInput, cancelButton, categoryChips,
                previewLabel, saveButton, scrim);
        setContentView(rootLayout);

        SharedPreferences prefs =
                getApplicationContext().getSharedPreferences("tortevik", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        String token = prefs.getString("api_token", null);
        // A whitespace-only token counts as absent, so the user is treated as logged out.
        if (token == null || StringsKt.isBlank(token)) {
            token = null;
        }

        if (token == null) {
            Toast.makeText(this, R.string.quick_add_login_required, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // show the keyboard the moment the sheet opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((EditText) binding.amountInput).requestFocus();

        SmsPreferences smsPrefs = new SmsPreferences(this, 2);
        String categoryExtra;
        Intent intent = getIntent();
        // The extra is used only if it exactly matches a known category. An unknown or missing
        // value leaves every chip unchecked.
        categoryExtra = intent != null ? intent.getStringExtra("com.tortevik.app.QUICK_CATEGORY") : null;
        boolean extraValid = false;
        if (categoryExtra != null) {
            List<String> knownCategories = smsPrefs.getCategories();
            for (String it : knownCategories) {
                if (Intrinsics.areEqual(it, categoryExtra)) {
                    extraValid = true;
                    break;
                }
            }
        }
        String initialCategory = extraValid ? categoryExtra : null;
        List<String> categories = smsPrefs.getCategories();

        ChipGroup chips = (ChipGroup) binding.categoryChips;
        chips.removeAllViews();
        // With no categories the group is hidden and selectedCategory is never assigned, so the
        // queued log carries a null category.
        if (categories.isEmpty()) {
            chips.setVisibility(View.GONE);
        } else {
            selectedCategory = initialCategory;
            for (String category : categories) {
                Chip chip = new Chip(this, null);
                chip.setText(category);
                chip.setCheckable(true);
                chip.setCheckedIconVisible(false);
                // At most one chip starts checked, and only the one equal to the validated extra.
                chip.setChecked(Intrinsics.areEqual(category, initialCategory));
                chip.setOnClickListener(new CategoryChipListener(this, chip, category));
                ((ChipGroup) binding.categoryChips).addView(chip);
            }
        }

        QuickAddBinding bindingRef = binding;
        String account = smsPrefs.prefs.getString("default_account", null);
        if (account == null || StringsKt.isBlank(account)) {
            account = null;
        }
        // A blank default account shows the hint text instead of an empty account chip.
        bindingRef.accountLabel.setText(
                account != null ? getString(R.string.quick_add_account_chip, account) : getString(R.string.quick_add_account_hint));

        ((EditText) binding.amountInput).addTextChangedListener(new AmountWatcher(this));
        ((EditText) binding.amountInput).setOnEditorActionListener(new SubmitEditorActionListener(this));
        ((Button) binding.saveButton).setOnClickListener(new QuickAddClickListener(this, 0));
        ((Button) binding.cancelButton).setOnClickListener(new QuickAddClickListener(this, 1));
        binding.scrim.setOnClickListener(new QuickAddClickListener(this, 2));

        // Runs once at startup so the save button starts disabled until a positive amount is
        // typed.
        updatePreview();
    }

    private static NullPointerException missingView(View root, int id) {
        return new NullPointerException(
                "Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /** Parses the amount from the input, digits only, so the save button, the
     *  preview and the queued log all use the same value. */
    public final long parseAmount() {
        String raw;
        Editable text = ((EditText) binding.amountInput).getText();
        raw = text != null ? text.toString() : null;
        if (raw != null) {
            CharSequence seq = raw;
            StringBuilder filtered = new StringBuilder();
            for (int i = 0; i < seq.length(); i++) {
                char c = seq.charAt(i);
                // Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9.
                if (Character.isDigit(c)) {
                    filtered.append(c);
                }
            }
            String filteredStr = filtered.toString();
            Intrinsics.checkNotNullExpressionValue(filteredStr, "toString(...)");
            Long result = StringsKt.toLongOrNull(filteredStr);
            if (result != null) {
                return result;
            }
        }
        return 0L;
    }

    public final void updatePreview() {
        long amount = parseAmount();
        Button save = (Button) binding.saveButton;
        // Only a positive amount enables saving. At zero the preview is cleared rather than
        // showing 0.
        save.setEnabled(amount > 0L);
        String previewText;
        if (amount > 0L) {
            previewText = getString(R.string.quick_add_preview, WidgetRenderer.formatSigned(amount));
        } else {
            previewText = "";
        }
        ((TextView) binding.previewLabel).setText(previewText);
    }

    public final void submitQuickLog() {
        long amount = parseAmount();
        // This repeats the save button's rule because the keyboard submit action can also reach
        // here while the button is disabled.
        if (amount <= 0L) {
            return;
        }

        QuickAddBinding binding = this.binding;
        if (binding != null) {
            ((Button) binding.saveButton).setEnabled(false);

            // The application context is used because this activity finishes right after
            // enqueueing.
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");

            String category = selectedCategory;
            String account;
            {
                SharedPreferences sp =
                        getApplicationContext().getSharedPreferences("tortevik_widget", 0);
                String s = sp.getString("default_account", null);
                if (s == null || StringsKt.isBlank(s)) {
                    s = null;
                }
                account = s;
            }

            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(QuickLogWorker.class);
            LinkedHashMap<String, Object> values = new LinkedHashMap<>();
            values.put("amount", amount);
            // category and account may be null. Both go into the work input as they are.
            values.put("category", category);
            values.put("account", account);
            Data input = new Data.Builder().putAll(values).build();
            builder.setInputData(input);
            OneTimeWorkRequest.Builder configured = builder.setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                    .setInitialDelay(20L, TimeUnit.SECONDS);
            // This tag is attached to every quick-log request.
            configured.addTag("quick-log");
            OneTimeWorkRequest request = configured.build();

            WorkManager.getInstance(applicationContext).enqueue(request);

            Toast.makeText(this, getString(R.string.quick_add_queued, WidgetRenderer.formatSigned(amount)), 0).show();
            finish();
            return;
        }
        // Reached only when binding was never assigned.
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close path fades out, including the early exit when no login is present.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
