package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.ServerTest;

public class StartActivityTest extends ServerTest {
    @Test
    public void opensLoginWithoutSessionAndMainWithMailboxCount() throws Exception {
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("/login.php?lang=en", AppConfig.loginPath);

        login(server.baseUrl(), "demo", "demo");
        Robolectric.setupActivity(StartActivity.class);
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("extra_post_count", -1));
    }
}
