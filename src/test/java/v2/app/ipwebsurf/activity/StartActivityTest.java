/*
 * Tests that StartActivity opens the login screen without a session and the main screen after
 * login. The main screen gets the unread count as extra_post_count, which is 2 because both
 * SurfServer letters are unread. The test also checks that AppConfig.loginPath is built from the
 * stored LANG, where default follows the device locale, so pt-rBR gives pt.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.PrefUtils;

public class StartActivityTest extends ServerTest {
    @Test
    public void opensLoginWithoutSessionAndMainWithMailboxCount() throws Exception {
        // No login has happened yet, so there is no session and the path still carries en.
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("/login.php?lang=en", AppConfig.loginPath);

        login(server.baseUrl(), "demo", "demo");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "LANG", "ru");
        Robolectric.setupActivity(StartActivity.class);
        assertEquals("/login.php?lang=ru", AppConfig.loginPath);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("extra_post_count", -1));

        RuntimeEnvironment.setQualifiers("pt-rBR");
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "LANG", "default");
        Robolectric.setupActivity(StartActivity.class);
        assertEquals("/login.php?lang=pt", AppConfig.loginPath);
    }
}
