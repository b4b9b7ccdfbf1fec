package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.utils.PrefUtils;

public class LoginActivityTest extends ServerTest {
    @Test
    public void loadsLoginPageShowsAuthOverlayOnceAndOpensMainAfterLogin() throws Exception {
        AppConfig.loginPath = "/login.php?lang=es";
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        WebView view = activity.findViewById(R.id.login_browser);
        ShadowWebView browser = shadowOf(view);
        assertEquals(server.baseUrl() + "/login.php?lang=es", browser.getLastLoadedUrl());

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertEquals(1, content.getChildCount());
        assertTrue(PrefUtils.getBoolean(activity, "INSTRUCTION_AUTH"));
        assertEquals(1, ((ViewGroup) Robolectric.setupActivity(LoginActivity.class).findViewById(android.R.id.content)).getChildCount());

        login(server.baseUrl(), "demo", "demo");
        browser.getWebViewClient().onPageStarted(view, server.baseUrl() + "/main.php", null);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
