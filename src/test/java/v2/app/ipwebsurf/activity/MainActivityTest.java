/*
 * Robolectric tests of the main screen, run against the ServerTest server with user demo logged in
 * before each test. They check that the unread-letter count first shows the launch intent's number
 * and then the server's account answer, and that a newer server version is offered only once. They
 * also check where each tile, menu row and help row leads, that the tutorial overlay stays away
 * once dismissed until help asks for it, and how notification extras are routed. start keeps the
 * newest activity in the field, so tap and choose always act on the most recently started screen.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.SurfServer;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.PrefUtils;

public class MainActivityTest extends ServerTest {
    private MainActivity activity;

    @Before
    public void logIn() throws Exception {
        login(server.baseUrl(), "demo", "demo");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
    }

    private MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its first loads
        // have already begun when this returns; the field is overwritten, so tap no longer reaches
        // older activities.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Runs main-looper work posted up to 200 ms ahead, so anything the click posts with a
        // short delay, such as opening a dialog, has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * For tiles that open a list dialog: clicks row item in the newest dialog, passing item as
     * both position and id, and returns the next started intent, so item must be a row that starts
     * something.
     */
    private Intent choose(int tile, int item) throws InterruptedException {
        tap(tile);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        return nextStarted();
    }

    private static String url(Intent intent) {
        return intent.getStringExtra("extra_url");
    }

    @Test
    public void showsPostCountThenTheServersAccountAndOffersANewVersionOnce() throws Exception {
        // SurfServer sends this static version in its account answer and the test expects it to be
        // offered; the field outlives the test, so the default is put back at the end.
        SurfServer.currentVersion = "4.10.0";
        ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_post_count", 7));
        // Only create has run, so the text comes from the launch extra before any account answer.
        TextView letters = controller.create().get().findViewById(R.id.letters_count);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unread letters (7)", letters.getText().toString());
        activity = controller.start().resume().visible().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // After resume the account answer replaces it: SurfServer counts both LETTERS as unread
        // for demo, giving 2, and money(0) gives the 0.00 balance.
        assertEquals("Unread letters (2)", letters.getText().toString());
        assertEquals("Balance\nLast balance: 0.00", ((TextView) activity.findViewById(R.id.balance)).getText().toString());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, update.getListView().getCount());
        update.dismiss();

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        start(new Intent());
        // The real sleep lets any background request finish before idle runs what it posted; the
        // latest dialog is then still the dismissed one, so not showing means no new offer
        // appeared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SurfServer.currentVersion = "4.6.0";
    }

    @Test
    public void tilesAndMenusOpenWhatTheyName() throws Exception {
        start(new Intent());
        String base = server.baseUrl();
        tap(R.id.surfingLayout);
        assertEquals(WebSurfingActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.socialSurfingLayout);
        assertEquals(WebSurfSocialActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(R.id.mailboxLayout);
        assertEquals(base + "/mailbox.php", url(nextStarted()));
        tap(R.id.moneyOutLayout);
        assertEquals(base + "/cgi-bin/money_out.cgi", url(nextStarted()));
        tap(R.id.settingsLayout);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Menu rows in order; null marks the share row, whose intent carries text ending with the
        // package id and demo as referrer instead of a URL.
        String[] pages = {"/account_data.php", "/cgi-bin/money_out.cgi", null, "/referals.php", "/main.php", "/sites.php", "/partnerskaya-programma.php"};
        for (int item = 0; item < pages.length; item++) {
            Intent opened = choose(R.id.menuLayout, item);
            if (pages[item] != null) assertEquals(base + pages[item], url(opened));
            else assertTrue(opened.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=v2.app.ipwebsurf&referrer=demo"));
        }
        assertEquals(base + "/wiki/pomoshch-po-programme-ipweb-surf-android-en", url(choose(R.id.helpLayout, 0)));
        assertEquals(base + "/support.php", url(choose(R.id.helpLayout, 1)));

        tap(R.id.exitLayout);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tutorialShowsOnceUntilAskedFromHelp() throws Exception {
        ViewGroup content = start(new Intent()).findViewById(android.R.id.content);
        // The second child of the content view is the tutorial overlay; a plain click leaves it in
        // place, and only its next button closes it and stores FAVOURITE as true.
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).performClick();
        assertEquals(2, content.getChildCount());
        content.getChildAt(1).findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, content.getChildCount());
        assertTrue(PrefUtils.getBoolean(activity, "FAVOURITE"));

        // A new activity finds FAVOURITE set and adds no overlay until help row 2 asks for it
        // again.
        content = start(new Intent()).findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        tap(R.id.helpLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(2, content.getChildCount());
    }

    @Test
    public void notificationActionsOpenWhatTheyName() throws Exception {
        String page = server.baseUrl() + "/news.php";
        start(new Intent().putExtra("NOTIFICATION", "start_surfing"));
        assertEquals(WebSurfingActivity.class.getName(), nextStarted().getComponent().getClassName());
        start(new Intent().putExtra("NOTIFICATION", "start_social_surfing"));
        assertEquals(WebSurfSocialActivity.class.getName(), nextStarted().getComponent().getClassName());
        // These four actions all open the URL extra inside the app as extra_url.
        for (String action : new String[]{"read_letter", "answer_helpdesk", "news", "open_url"}) {
            start(new Intent().putExtra("NOTIFICATION", action).putExtra("URL", page));
            assertEquals(page, url(nextStarted()));
        }
        start(new Intent().putExtra("NOTIFICATION", "open_url_in_browser").putExtra("URL", page));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(page, outside.getDataString());
        // Without a URL extra, news starts nothing.
        start(new Intent().putExtra("NOTIFICATION", "news"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
