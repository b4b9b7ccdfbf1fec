/*
 * Helpers log in through CookieManager, as the WebView would, and wait on Robolectric's main
 * looper for started screens or any condition. This lets subclasses check what asynchronous
 * answers lead to.
 */
package v2.app.ipwebsurf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.SurfServer;

/** Runs each test against the server stand-in, with AppConfig.baseUrl pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected SurfServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so runs don't clash.
        server = SurfServer.start(0);
        // Left pointed at this server after the test; the next test sets its own.
        AppConfig.baseUrl = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The WebView's part of a login: posts the form and keeps the cookies that the answer sets. */
    public static void login(String baseUrl, String login, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/login.php").openConnection();
        // Not following redirects keeps the cookies that the login answer itself sets.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        // Values are sent unencoded, so they must be form-safe, as demo is.
        connection.getOutputStream().write(("login=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        // Sends the request and waits for the status, so the headers below are ready.
        connection.getResponseCode();
        connection.getHeaderFields().forEach((name, values) -> {
            // Stored under baseUrl, where SurfApi's requests read their cookies.
            if ("Set-Cookie".equalsIgnoreCase(name)) values.forEach(cookie -> CookieManager.getInstance().setCookie(baseUrl, cookie));
        });
    }

    /** Waits for the next activity that the app starts. */
    public static Intent nextStarted() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = app.getNextStartedActivity()) != null);
        return next[0];
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // 100 tries of 50 ms make the five seconds.
            assertTrue("condition not reached in time", i < 100);
            Thread.sleep(50);
            // Runs posted main-thread work, such as AppListener's answers and toasts.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
