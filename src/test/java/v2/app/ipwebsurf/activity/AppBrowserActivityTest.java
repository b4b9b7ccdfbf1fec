/*
 * Checks the in-app browser against the test server: which links it hands to the server, where the
 * burger leads, and which screen each kind of answer opens. Screens are read from the intents the
 * app starts, as the short class name plus extra_url.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class AppBrowserActivityTest extends ServerTest {
    private AppBrowserActivity open(String url, boolean burger) {
        Intent intent = new Intent().putExtra("extra_url", url).putExtra("extra_show_burger", burger);
        // setup runs the activity through create, start and resume, so the first load has already
        // happened.
        return Robolectric.buildActivity(AppBrowserActivity.class, intent).setup().get();
    }

    private static String opened() throws InterruptedException {
        Intent next = nextStarted();
        String url = next.getStringExtra("extra_url");
        // Example: ".activity.MainActivity" without a URL, or ".activity.WebSurfEmailActivity"
        // followed by the letter's address.
        return next.getComponent().getShortClassName() + (url == null ? "" : " " + url);
    }

    @Test
    public void letterLinkOpensThePaidLetterScreenAndBurgerTheMainScreen() throws Exception {
        // The letter request carries the login cookies set here.
        login(server.baseUrl(), "demo", "demo");
        String letter = server.baseUrl() + "/paid_mail.php?id=21";
        AppBrowserActivity browser = open(server.baseUrl() + "/mailbox.php", true);
        WebView web = browser.findViewById(R.id.browser_web);
        assertEquals(server.baseUrl() + "/mailbox.php", shadowOf(web).getLastLoadedUrl());
        // A non-task page is left to the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.baseUrl() + "/news.php"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, letter));
        // The server's answer to the letter is expected to open the paid-letter screen at the same
        // address and close the browser.
        assertEquals(".activity.WebSurfEmailActivity " + letter, opened());
        assertTrue(browser.isFinishing());

        browser = open(letter, true);
        browser.findViewById(R.id.burger).performClick();
        assertEquals(".activity.MainActivity", opened());
        // Without the extra, the burger stays gone.
        assertEquals(View.GONE, open(letter, false).findViewById(R.id.burger).getVisibility());
    }

    @Test
    public void answersAreRouted() throws Exception {
        String base = server.baseUrl();
        AppBrowserActivity browser = open(base + "/main.php", true);
        // Fed directly: a top toast and a redirect back to the main page, which closes the
        // browser.
        browser.handleServerResponse("{\"show_message\":{\"text\":\"Hi\",\"gravity\":\"top\"},\"redirect\":\"" + base + "/main.php\"}", base + "/surf.php", "");
        // The toast is posted to the main looper, hence the wait.
        waitFor(() -> ShadowToast.showedToast("Hi"));
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.CENTER_HORIZONTAL, ShadowToast.getLatestToast().getGravity());
        assertTrue(browser.isFinishing());

        open(base + "/main.php", true);
        // This test has no login, so the expected answer opens the account data page and tells the
        // user the session expired.
        SurfApi.surf(base + "/surf.php", "");
        assertEquals(".activity.AppBrowserActivity " + base + "/account_data.php?social_connected=1", opened());
        waitFor(() -> ShadowToast.showedToast("Your session has expired, please log in again"));

        // A social-surf redirect opens its own screen; other redirects and browser_redirect open
        // the browser at the URL; a surf task opens the surf screen.
        String[][] routes = {
                {"{\"redirect\":\"" + base + "/surf_social.php\"}", ".activity.WebSurfSocialActivity"},
                {"{\"redirect\":\"" + base + "/mailbox.php\"}", ".activity.AppBrowserActivity " + base + "/mailbox.php"},
                {"{\"browser_redirect\":\"" + base + "/news.php\"}", ".activity.AppBrowserActivity " + base + "/news.php"},
                {"{\"surf\":\"task\",\"data\":{\"id\":1}}", ".activity.WebSurfingActivity"},
        };
        for (String[] route : routes) {
            // A fresh browser for each answer.
            open(base + "/main.php", true).handleServerResponse(route[0], base + "/surf.php", "");
            assertEquals(route[1], opened());
        }
    }

    @Test
    public void unreadableAnswerIsToldAndReported() throws Exception {
        AppBrowserActivity browser = open(server.baseUrl() + "/main.php", true);
        // A body that isn't JSON, answering a done report.
        browser.handleServerResponse("<html>", server.baseUrl() + "/surf.php", "done=1");
        assertTrue(ShadowToast.showedToast("An error occurred: <html>"));
        assertTrue(browser.isFinishing());
        // The report carries the params and the body. It is sent in the background, so the test
        // waits for the server to receive it.
        waitFor(() -> server.errors.contains("[ErrorLoadingTask]: ServerCode: done=1 <html>"));
    }
}
