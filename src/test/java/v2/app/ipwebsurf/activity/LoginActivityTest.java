/*
 * Walks one login screen through its life against the test server: the page loaded from loginPath,
 * the offline snackbar, the one-time auth and registration overlays kept in preferences, and the
 * jump to the main screen after login.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.utils.PrefUtils;

public class LoginActivityTest extends ServerTest {
    @Test
    public void loadsLoginPageShowsAuthOverlayOnceAndOpensMainAfterLogin() throws Exception {
        // Changed before the screen is built, so its first load uses this path.
        AppConfig.loginPath = "/login.php?lang=es";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        WebView view = activity.findViewById(R.id.login_browser);
        ShadowWebView browser = shadowOf(view);
        assertEquals(server.baseUrl() + "/login.php?lang=es", browser.getLastLoadedUrl());

        ViewGroup content = activity.findViewById(android.R.id.content);
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // A null active network reads as offline once the connectivity broadcast arrives.
        network.setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = content.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("No internet connection", bar.getText().toString());
        network.setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second of looper time lets delayed work run; after it, the auth overlay is the second
        // child of content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2, content.getChildCount());
        // Clicking the overlay removes it and records INSTRUCTION_AUTH, so a new login screen
        // shows none.
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(PrefUtils.getBoolean(activity, "INSTRUCTION_AUTH"));
        assertEquals(1, ((ViewGroup) Robolectric.setupActivity(LoginActivity.class).findViewById(android.R.id.content)).getChildCount());

        // Finishing the register page shows the registration overlay, the first time only.
        browser.getWebViewClient().onPageFinished(view, server.baseUrl() + "/register.php");
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertTrue(PrefUtils.getBoolean(activity, "INSTRUCTION_REG"));
        browser.getWebViewClient().onPageFinished(view, server.baseUrl() + "/register.php");
        assertEquals(1, content.getChildCount());

        // Sets the session cookies, as the WebView's login would, before the main page starts.
        login(server.baseUrl(), "demo", "demo");
        browser.getWebViewClient().onPageStarted(view, server.baseUrl() + "/main.php", null);
        // Reaching /main.php starts MainActivity and finishes the login screen.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
