// STAND-IN for the app's server (its hosts can't be reached here): a small HTTP server on a
// loopback port, written from the app's own calls. It keeps what the app posts (quick logs, SMS
// uploads) and what a run gives it (categories, account, budget, entries, recurring items,
// notices), and answers the widget and notification polls from that. A request whose
// x-api-token is not the token it was started with gets 401. The app reaches it when the
// string api_origin in the "tortevik" preferences holds its origin().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loopback HTTP server whose handler reads the body, then, under the instance lock, checks
 * forcedStatus before the token and routes by path, so a forced status also hides a bad token. A
 * notification poll records its query and hands out the queued notices only once, clearing them. A
 * quick-log POST is stored and also booked as an expense through addEntry, so the next widget poll
 * counts it. A JSONException gives 400 with an empty object. widget() recomputes its totals from
 * entries on each call, adds a budget block only when budgetTotal is positive, picks the
 * earliest-due recurring item and lists up to three entries, newest first.
 */
public final class ServerStandIn implements AutoCloseable {
    public final String token;
    public final List<JSONObject> quickLogs = new ArrayList<>();
    public final List<JSONObject> smsUploads = new ArrayList<>();
    /** Ledger entries, oldest first: title, amount, income, category. */
    public final List<JSONObject> entries = new ArrayList<>();
    /** Recurring items and checks: title, amount, type, kind, due (a date). */
    public final List<JSONObject> recurring = new ArrayList<>();
    /** Notices waiting for the next poll: id, title, body, path. */
    public final List<JSONObject> notices = new ArrayList<>();
    /** The query of every notification poll, in order. */
    public final List<String> polls = new ArrayList<>();
    public final List<String> categories = new ArrayList<>();
    public String account = "";
    public long budgetTotal;
    public boolean notificationsEnabled;
    /** When set, every request is answered with this status instead (e.g. 503). */
    public int forcedStatus;

    private final HttpServer http;

    public ServerStandIn(String token) throws IOException {
        this.token = token;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void addEntry(String title, long amount, boolean income, String category) {
        entries.add(new JSONObject(Map.of("title", title, "amount", amount, "income", income, "category", category)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                String path = exchange.getRequestURI().getPath();
                if (forcedStatus != 0) {
                    status = forcedStatus;
                } else if (!token.equals(exchange.getRequestHeaders().getFirst("x-api-token"))) {
                    status = 401;
                } else if (path.equals("/api/widget")) {
                    answer = widget();
                } else if (path.equals("/api/app/notifications")) {
                    polls.add(exchange.getRequestURI().getQuery());
                    answer.put("enabled", notificationsEnabled).put("items", new JSONArray(notices));
                    notices.clear();
                } else if (path.equals("/api/quick-log") && exchange.getRequestMethod().equals("POST")) {
                    JSONObject log = new JSONObject(body);
                    quickLogs.add(log);
                    String category = log.optString("category", "");
                    addEntry(category.isEmpty() || log.isNull("category") ? "ثبت سریع" : category, log.getLong("amount"), false, category);
                    answer.put("ok", true);
                } else if (path.equals("/api/sms") && exchange.getRequestMethod().equals("POST")) {
                    smsUploads.add(new JSONObject(body));
                    answer.put("ok", true);
                } else {
                    status = 404;
                }
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject widget() throws JSONException {
        long spent = 0;
        long earned = 0;
        Map<String, Long> byCategory = new LinkedHashMap<>();
        for (JSONObject entry : entries) {
            long amount = entry.getLong("amount");
            if (entry.getBoolean("income")) {
                earned += amount;
            } else {
                spent += amount;
                byCategory.merge(entry.optString("category"), amount, Long::sum);
            }
        }
        JSONObject json = new JSONObject()
                .put("ok", true)
                .put("month_label", YearMonth.now().toString())
                .put("spent", spent)
                .put("earned", earned)
                .put("balance", earned - spent)
                .put("unit", "toman")
                .put("pending_sms", smsUploads.size())
                .put("categories", new JSONArray(categories))
                .put("account", account);
        if (budgetTotal > 0) {
            JSONObject budget = new JSONObject().put("total", budgetTotal).put("spent", spent).put("pct", (int) (spent * 100 / budgetTotal));
            String top = null;
            for (Map.Entry<String, Long> c : byCategory.entrySet()) {
                if (!c.getKey().isEmpty() && (top == null || c.getValue() > byCategory.get(top))) {
                    top = c.getKey();
                }
            }
            if (top != null) {
                budget.put("top", new JSONObject().put("name", top).put("pct", (int) (byCategory.get(top) * 100 / budgetTotal)));
            }
            json.put("budget", budget);
        }
        JSONObject next = null;
        for (JSONObject item : recurring) {
            if (next == null || LocalDate.parse(item.getString("due")).isBefore(LocalDate.parse(next.getString("due")))) {
                next = item;
            }
        }
        if (next != null) {
            LocalDate due = LocalDate.parse(next.getString("due"));
            json.put("upcoming", new JSONObject(next.toString())
                    .put("days", (int) (due.toEpochDay() - LocalDate.now().toEpochDay()))
                    .put("due_label", due.toString()));
        }
        JSONArray recent = new JSONArray();
        for (int i = entries.size() - 1; i >= 0 && recent.length() < 3; i--) {
            JSONObject entry = entries.get(i);
            recent.put(new JSONObject().put("title", entry.getString("title")).put("amount", entry.getLong("amount"))
                    .put("type", entry.getBoolean("income") ? "income" : "expense"));
        }
        return json.put("recent", recent);
    }

    @Override
    public void close() {
        http.stop(0);
    }
}
