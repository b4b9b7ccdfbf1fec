/*
 * Robolectric tests of the settings screen. The chosen language is stored, posted to the server
 * and used in the login path. Checkbox choices are stored, and the update setting is also posted
 * and reverted when that post fails. The test-server switch appears only with the TEST_SERVER
 * preference and moves AppConfig.baseUrl.
 */
package v2.app.ipwebsurf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ServerTest;
import v2.app.ipwebsurf.utils.PrefUtils;

public class SettingsActivityTest extends ServerTest {
    @Test
    public void languageIsStoredPostedAndApplied() throws Exception {
        login(server.baseUrl(), "demo", "demo");
        Robolectric.setupActivity(MainActivity.class);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.languageBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);

        // Row 3 of the language dialog stores es and changes the login path at once, before the
        // server answers.
        assertEquals("es", PrefUtils.getString(settings, "LANG"));
        assertEquals("/login.php?lang=es", AppConfig.loginPath);
        // The post runs asynchronously; SurfServer stores the language only when session, login
        // and token match the ones it handed out.
        waitFor(() -> server.users.get("demo").lang.equals("es"));
        assertEquals("Español", ((TextView) Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.langText)).getText().toString());

        RuntimeEnvironment.setQualifiers("pt-rBR");
        // Under the pt-rBR locale row 0 ends as pt, so that row follows the device language rather
        // than a fixed code.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.languageBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("/login.php?lang=pt", AppConfig.loginPath);
        waitFor(() -> server.users.get("demo").lang.equals("pt"));
    }

    @Test
    public void settingsAreStoredAndTheUpdateCheckPostedOrPutBack() throws Exception {
        login(server.baseUrl(), "demo", "demo");
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        for (int box : new int[]{R.id.updateCheckBox, R.id.vibrationCheckBox, R.id.soundCheckBox, R.id.oldCaptchaCheckBox}) {
            settings.findViewById(box).performClick();
        }
        // Unticking the update box turns the server's checkUpdates off; the other three boxes
        // start unticked and read back ticked after reopening.
        waitFor(() -> !server.users.get("demo").checkUpdates);
        SettingsActivity reopened = Robolectric.setupActivity(SettingsActivity.class);
        assertFalse(((CheckBox) reopened.findViewById(R.id.updateCheckBox)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.vibrationCheckBox)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.soundCheckBox)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.oldCaptchaCheckBox)).isChecked());

        // With the server stopped the box ticks at once, then the failed post puts both the box
        // and the stored preference back to off; because the read defaults to true, only a stored
        // false passes.
        server.stop();
        CheckBox updateBox = reopened.findViewById(R.id.updateCheckBox);
        updateBox.performClick();
        assertTrue(updateBox.isChecked());
        waitFor(() -> !updateBox.isChecked() && !PrefUtils.getBoolean(reopened, "CHECK_UPDATES", true));
    }

    @Test
    public void testServerSwitchShowsOnlyWhenSetAndPointsTheBaseUrl() {
        assertEquals(View.GONE, Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.test_layout).getVisibility());
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "TEST_SERVER", true);
        Switch testSwitch = Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.test_switch);
        testSwitch.setChecked(true);
        assertEquals(AppConfig.backupBaseUrl, AppConfig.baseUrl);
        testSwitch.setChecked(false);
        assertEquals("https://www.surfservice.example", AppConfig.baseUrl);
    }
}
