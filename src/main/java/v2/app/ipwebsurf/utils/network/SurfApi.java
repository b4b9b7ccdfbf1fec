/*
 * Every request is built by request, which adds the login cookies, and runs on one shared OkHttp
 * client. Most calls are asynchronous and answer a caller's Callback. surf answers through
 * AppCore's listener instead, getMailboxCount blocks and returns a number, and the cookie helpers
 * read CookieManager directly.
 */
package v2.app.ipwebsurf.utils.network;

import android.webkit.CookieManager;

import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.utils.AppListener;
import v2.app.ipwebsurf.utils.PrefUtils;

// Client of the web site's server; each call carries the cookies that the WebView's login left.
public class SurfApi {
    /**
     * One client for all calls, so connections and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    private static Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        // Always the cookies of baseUrl, whatever host url names.
        String cookies = CookieManager.getInstance().getCookie(AppConfig.baseUrl);
        // Without cookies, the request goes out with no Cookie header.
        return cookies == null ? builder : builder.header("Cookie", cookies);
    }

    // Posts the form of name, value pairs to the path; pairs without a value are left out.
    static void postForm(String path, Callback callback, String... pairs) {
        FormBody.Builder form = new FormBody.Builder();
        // Pairs are read two at a time, so the count must be even; an odd count throws at pairs[i
        // + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) form.add(pairs[i], pairs[i + 1]);
        }
        client.newCall(request(AppConfig.buildUrl(path)).post(form.build()).build()).enqueue(callback);
    }

    // Unread paid letters, or -1 when not logged in or on any error. Blocking.
    public static int getMailboxCount() {
        // execute blocks the calling thread. Android refuses network calls on the main thread,
        // which surfaces here as -1 through the catch.
        try (Response response = client.newCall(request(AppConfig.buildUrl("/api/mailbox_count.php")).build()).execute()) {
            if (!response.isSuccessful()) return -1;
            // Expects {"count": n}; a missing count or a non-JSON body throws and ends as -1.
            return new JsonParser().parse(response.body().string()).getAsJsonObject().get("count").getAsInt();
        } catch (Exception e) {
            return -1;
        }
    }

    public static void loadAccount(Callback callback, String cookies) {
        // Uses the caller's cookie string rather than CookieManager's, such as the one
        // buildEmptyClicksPayload gives.
        client.newCall(new Request.Builder().url(AppConfig.buildUrl("/api/account.php")).header("Cookie", cookies).build()).enqueue(callback);
    }

    public static void requestToken(Callback callback) {
        client.newCall(request(AppConfig.buildUrl("/api/token.php")).build()).enqueue(callback);
    }

    public static void postLanguage(Callback callback, String session, String login, String token, String lang) {
        postForm("/api/language.php", callback, "session", session, "login", login, "token", token, "lang", lang);
    }

    public static void postUpdateSetting(Callback callback, String session, String login, String token) {
        // Defaults to true when never set, and goes to the server as "true" or "false".
        String checkUpdates = String.valueOf(PrefUtils.getBoolean(AppCore.getAppContext(), "CHECK_UPDATES", true));
        postForm("/api/update_setting.php", callback, "session", session, "login", login, "token", token, "check_updates", checkUpdates);
    }

    // Posts the params to a surf, social-surf or paid-letter page; the answer goes to AppCore's listener.
    public static void surf(String url, String params) {
        // params go out as the raw body, so they must already be form-encoded; empty params still
        // make a POST.
        client.newCall(request(url).post(RequestBody.create(FORM, params)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call reaches the listener with a null body.
                answer(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string reads the whole body and closes it; an error status is passed on like any
                // other answer.
                answer(response.body().string());
            }

            private void answer(String body) {
                // Read at answer time; with no listener set, the answer is dropped.
                AppListener listener = AppCore.getListener();
                if (listener != null) listener.onServerResponse(body, url, params);
            }
        });
    }

    public static String getCookieValue(String url, String name) {
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies == null) return null;
        for (String cookie : cookies.split(";")) {
            // Example: "session=abc; login=7" gives the pairs session/abc and login/7. The limit
            // of 2 keeps later equals signs in the value, and the first matching name wins.
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2 && pair[0].equals(name)) return pair[1];
        }
        return null;
    }

    public static String getSavedCookie(String domain, String name) {
        return getCookieValue("https://" + domain, name);
    }

    public static String getSessionId() {
        return getCookieValue(AppConfig.baseUrl, "session");
    }

    public static String getReferrerId() {
        return getCookieValue(AppConfig.baseUrl, "login");
    }

    // The cookie string of the account call, with an empty clicks entry.
    public static String buildEmptyClicksPayload() {
        String cookies = CookieManager.getInstance().getCookie(AppConfig.baseUrl);
        // Example: "session=abc" becomes "session=abc; clicks=", and no cookies give "clicks=".
        return (cookies == null ? "" : cookies + "; ") + "clicks=";
    }
}
