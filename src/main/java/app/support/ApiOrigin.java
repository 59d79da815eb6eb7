package app.support;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The server every worker calls. A string api_origin in the tortevik preferences (such as
 * http://127.0.0.1:8080) replaces the scheme and host of each URL; unset, a URL is used as written.
 */
public abstract class ApiOrigin {
    public static String apply(Context context, String url) {
        String origin = context.getApplicationContext().getSharedPreferences("tortevik", Context.MODE_PRIVATE).getString("api_origin", null);
        if (origin == null || origin.trim().isEmpty()) {
            return url;
        }
        Uri base = Uri.parse(origin.trim());
        return Uri.parse(url).buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    /** Posts json with the API token to url (through apply) and gives the response code. */
    public static int postJson(Context context, String url, String token, JSONObject json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(apply(context, url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("x-api-token", token);
            connection.setRequestProperty("User-Agent", "Ledgerly-Android/1.8.1");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
