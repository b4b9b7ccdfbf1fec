/*
 * Tests of the surfing screens against SurfServer's task lists. Each task page is loaded, its
 * timer counts down from the task's 5 seconds and the finished task is credited. showsAndCounts
 * holds that shared sequence, and the letter test uses it too.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.PrefUtils;

public class WebSurfingActivityTest extends ServerTest {
    static void showsAndCounts(SurfBaseActivity screen, String url) throws InterruptedException {
        WebView web = screen.findViewById(R.id.surf_web);
        waitFor(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("5", ((TextView) screen.findViewById(R.id.timer)).getText().toString());
        // Advancing the main looper 5 seconds runs the countdown to 0, after which the screen
        // reports the task and moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", ((TextView) screen.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void tasksAreShownCountedDownAndCreditedUntilNoneIsLeft() throws Exception {
        login(server.baseUrl(), "demo", "demo");
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "VIBRATION", true);
        WebSurfingActivity screen = Robolectric.setupActivity(WebSurfingActivity.class);
        showsAndCounts(screen, "http://example.com/site-1");
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        // With VIBRATION on and SOUND off, the finished task vibrates for 500 ms and plays no
        // tone.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        PrefUtils.putBoolean(screen, "SOUND", true);
        showsAndCounts(screen, "http://example.com/site-2");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        waitFor(screen::isFinishing);
        // SURF pays 2 and 3 cents, so 5; money(5) gives 0 and 05, hence 0.05.
        assertTrue(ShadowToast.showedToast("No more tasks. Balance: 0.05"));
        assertEquals(5, server.users.get("demo").balance);

        showsAndCounts(Robolectric.setupActivity(WebSurfSocialActivity.class), "http://example.com/social-1");
        // The social list is tracked apart from SURF, so social-1 comes first and its 4 cents make
        // 9.
        waitFor(() -> server.users.get("demo").balance == 9);
    }
}
