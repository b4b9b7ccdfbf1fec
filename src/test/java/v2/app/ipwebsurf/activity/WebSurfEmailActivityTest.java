/*
 * Robolectric tests of the paid-letter screen. A letter opened by URL is shown, counted down and
 * credited before the screen moves on to the mailbox. An SSL error asks the user once per screen.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class WebSurfEmailActivityTest extends ServerTest {
    private WebSurfEmailActivity open(String url) {
        return Robolectric.buildActivity(WebSurfEmailActivity.class, new Intent().putExtra("extra_url", url)).setup().get();
    }

    @Test
    public void letterIsShownCreditedAndNoLongerUnread() throws Exception {
        login(server.baseUrl(), "demo", "demo");
        // SurfServer's cgi path serves only letter 22, whose URL is letter-2 with a 5 second
        // timer. Once reported done it pays 10 cents, and with nothing else in that one-item list
        // it answers a redirect to the mailbox page.
        WebSurfEmailActivity screen = open(server.baseUrl() + "/cgi-bin/paid_mail.cgi?id=22");
        WebSurfingActivityTest.showsAndCounts(screen, "http://example.com/letter-2");
        Intent mailbox = nextStarted();
        assertEquals(server.baseUrl() + "/mailbox.php", mailbox.getStringExtra("extra_url"));
        assertTrue(screen.isFinishing());
        assertEquals(10, server.users.get("demo").balance);
        // Letter 21 is still unread, so the count drops from 2 to 1.
        assertEquals(1, SurfApi.getMailboxCount());
    }

    @Test
    public void sslErrorIsAskedOnceThenProceedsOrCancels() {
        StringBuilder calls = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                calls.append("proceed ");
            }

            @Override
            public void cancel() {
                calls.append("cancel ");
            }
        };
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            WebSurfEmailActivity screen = open(server.baseUrl() + "/paid_mail.php?id=21");
            WebView web = screen.findViewById(R.id.surf_web);
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.onReceivedSslError(web, handler, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            client.onReceivedSslError(web, handler, null);
        }
        // Trace: the negative button gives cancel, and the repeated error on that screen adds
        // nothing; the positive button gives proceed, and the repeat on the new screen proceeds
        // without a dialog, so four errors leave three entries.
        assertEquals("cancel proceed proceed ", calls.toString());
    }
}
