package com.tortevik.app.quick;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.support.ApiOrigin;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends one quick-add log (amount, category, account) to the server; network and server errors retry. */
public final class QuickLogWorker extends Worker {
    public QuickLogWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String token = context.getSharedPreferences("tortevik", Context.MODE_PRIVATE).getString("api_token", null);
        if (token == null || token.trim().isEmpty()) {
            return Result.failure();
        }
        try {
            JSONObject log = new JSONObject()
                    .put("amount", getInputData().getLong("amount", 0L))
                    .put("category", JSONObject.wrap(getInputData().getString("category")))
                    .put("account", JSONObject.wrap(getInputData().getString("account")));
            int code = ApiOrigin.postJson(context, "https://app.example/api/quick-log", token, log);
            if (code >= 500) {
                return Result.retry();
            }
            return code >= 200 && code < 300 ? Result.success() : Result.failure();
        } catch (IOException e) {
            return Result.retry();
        } catch (JSONException e) {
            return Result.failure();
        }
    }
}
