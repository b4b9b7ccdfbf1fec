/*
 * Settings screen that keeps the update-check, vibration, sound and old-captcha checkboxes, the
 * interface language and, when enabled, a test-server switch in PrefUtils preferences. A language
 * choice is saved locally and sent to the server through a token request followed by a language
 * post. It is then applied to the process locale, and both this screen and MainActivity are
 * recreated. The update-check toggle is also synced with the server, and UpdateCallback reverts it
 * if that request fails. A connectivity receiver, registered only between onResume and onPause,
 * shows an indefinite no-internet snackbar while the device is offline.
 */
package v2.app.ipwebsurf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tingyik90.snackprogressbar.SnackProgressBar;
import com.tingyik90.snackprogressbar.SnackProgressBarManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class SettingsActivity extends AppCompatActivity {
    private TextView languageText;
    /**
     * Parallel lists loaded from R.array.langNames and R.array.langCodes; a position in one must
     * name the same language in the other, because the dialog and onCreate look up both lists with
     * the same index.
     */
    private ArrayList<String> languageNames;
    private ArrayList<String> languageCodes;
    private SnackProgressBarManager snackBarManager;
    private SnackProgressBar snackBar;
    /**
     * The filter and receiver are built once in onCreate and reused for every register in onResume
     * and unregister in onPause.
     */
    private IntentFilter myFilter;
    private ConnectivityReceiver receiver;
    /**
     * A network that is still connecting counts as connected, and the result is false when there
     * is no active network at all.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * Inner, non-static receiver so it can reach snackBarManager and snackBar; both are created in
     * onCreate, before onResume first registers it.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isNetConnected = isNetworkConnected();
            // Only connectivity changes act on the network state read above; any other action is
            // ignored.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (isNetConnected) {
                    snackBarManager.dismissAll();
                } else {
                    // LENGTH_INDEFINITE keeps the warning up until a later broadcast reports a
                    // connection and dismissAll removes it.
                    snackBarManager.show(snackBar, SnackProgressBarManager.LENGTH_INDEFINITE);
                }
            }
        }
    }
    /**
     * Two chained asynchronous calls: requestToken fetches a token, and only when its body is
     * longer than one character is postLanguage sent with the session id, the saved login cookie,
     * that token and the language code. Failures at either step are dropped without feedback, so
     * the local setting stays changed even if the server never receives it.
     */
    private void sendLanguage(String lang) {
        String sessionId = AppCore.getServerHelper().getSessionId();
        String login = SurfApi.getSavedCookie(Uri.parse(AppConfig.baseUrl).getHost(), "login");
        SurfApi.requestToken(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {}

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed or empty token response ends the chain here.
                if (response == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                String session = response.body().string();
                if (session != null && session.length() > 1) {
                    SurfApi.postLanguage(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {}

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                if (response != null && response.isSuccessful() && response.body() != null) {
                                    String answer = response.body().string();
                                    System.out.println(answer);
                                    int offset = answer.indexOf("{") + 8;
                                    answer = answer.substring(offset + 1, answer.indexOf("}") - 1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, sessionId, login, session, lang);
                }
            }
        });

    }

    /**
     * The preference is written first, so the local value follows the click at once. The server is
     * told only when both the session and login cookies exist, and UpdateCallback flips the box
     * and preference back if that request fails.
     */
    private void toggleUpdateCheck(CheckBox v) {
        PrefUtils.putBoolean(SettingsActivity.this, "CHECK_UPDATES", v.isChecked());
        String sessionId = SurfApi.getCookieValue(AppConfig.baseUrl, "session");
        String login = SurfApi.getSavedCookie(Uri.parse(AppConfig.baseUrl).getHost(), "login");
        if (sessionId != null && login != null) {
            SurfApi.requestToken(new UpdateCallback(this, v, sessionId, login));
        }
    }
    private void showLanguageDialog() {
        // The dialog items come from languageNames, and the tapped position which also indexes
        // languageCodes.
        final String[] strings = languageNames.toArray(new String[languageNames.size()]);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.MyMaterialAlertDialogTheme);
        builder.setItems(strings, (dialog, which) -> {
            String selected = languageCodes.get(which);
            // The raw code, including the literal default, is what gets stored, so onCreate and
            // applyLocale can later tell that the system language should be followed.
            PrefUtils.putString(SettingsActivity.this, "LANG", selected);
            // Only the value sent to the server is resolved; for example, a default choice on a
            // device whose locale language is de sends de.
            if (selected.equals("default")) {
                selected = getResources().getConfiguration().locale.getLanguage();
            }
            sendLanguage(selected);
            languageText.setText(languageNames.get(which));
            dialog.dismiss();
            // The locale must be applied before recreate so the rebuilt screen and MainActivity
            // load their strings in the new language.
            applyLocale();
            recreate();
            MainActivity.getInstance().recreate();
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the last entry of list that occurs anywhere inside language, or null if none does;
     * with language de and a list holding d then de, both match and de is returned because it
     * comes later.
     */
    private String findMatch(String language, String[] list) {
        String match = null;

        for (int i = 0; i < list.length; i++) {
            if (language.contains(list[i])) {
              match = list[i];
            }
        }
        return match;
    }
    /**
     * Reads LANG and resolves default to the app context's configured language. It makes that the
     * JVM default locale and pushes it into this activity's resources. It then rewrites the shared
     * AppConfig.loginPath query: a language in cisLanguages gives ru, otherwise a findMatch hit
     * from otherLanguages is used as is, and anything else falls back to en.
     */
    private void applyLocale() {
        String language;
        language = PrefUtils.getString(SettingsActivity.this, "LANG", "default");
        if (language.equals("default"))
            language = AppCore.getAppContext().getResources().getConfiguration().locale.getLanguage();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, null);

        language = Locale.getDefault().getLanguage();
        String match = findMatch(language, AppConfig.otherLanguages);
        if (Arrays.asList(AppConfig.cisLanguages).indexOf(language) != -1) {
          AppConfig.loginPath = AppConfig.loginRedirectPath + "?lang=" + "ru";
        }else if (match == null || match.isEmpty()) {
            AppConfig.loginPath = AppConfig.loginRedirectPath + "?lang=" + "en";
        }else {
            AppConfig.loginPath = AppConfig.loginRedirectPath + "?lang=" + match;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_act);

        languageNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.langNames)));
        languageCodes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.langCodes)));
        languageText = findViewById(R.id.langText);
        // The fallback is the first code, and the stored value is lowercased before lookup; an
        // unknown code gives index -1, which falls back to position 0, so the label is always one
        // of the list's names.
        String language = PrefUtils.getString(SettingsActivity.this, "LANG", languageCodes.get(0)).toLowerCase();
        int index = languageCodes.indexOf(language);
        if (index == -1) index = 0;
        languageText.setText(languageNames.get(index));

        CheckBox versionCheckBox = findViewById(R.id.updateCheckBox);
        CheckBox vibrationCx = findViewById(R.id.vibrationCheckBox);
        CheckBox soundCx = findViewById(R.id.soundCheckBox);
        CheckBox oldCaptcha = findViewById(R.id.oldCaptchaCheckBox);
        Button languages = findViewById(R.id.languageBtn);

        // Update checks default to on when never saved; the other three use PrefUtils.getBoolean's
        // own default.
        versionCheckBox.setChecked(PrefUtils.getBoolean(SettingsActivity.this, "CHECK_UPDATES", true));
        vibrationCx.setChecked(PrefUtils.getBoolean(SettingsActivity.this, "VIBRATION"));
        soundCx.setChecked(PrefUtils.getBoolean(SettingsActivity.this, "SOUND"));
        oldCaptcha.setChecked(PrefUtils.getBoolean(SettingsActivity.this, "OLD_CAPTCHA"));

        // Click listeners read isChecked after the box has already toggled, so each one stores the
        // new state.
        versionCheckBox.setOnClickListener(v -> toggleUpdateCheck(versionCheckBox));
        vibrationCx.setOnClickListener(v -> PrefUtils.putBoolean(SettingsActivity.this, "VIBRATION", vibrationCx.isChecked()));
        soundCx.setOnClickListener(v -> PrefUtils.putBoolean(SettingsActivity.this, "SOUND", soundCx.isChecked()));
        oldCaptcha.setOnClickListener(v -> PrefUtils.putBoolean(SettingsActivity.this, "OLD_CAPTCHA", oldCaptcha.isChecked()));
        languages.setOnClickListener(v -> showLanguageDialog());

        LinearLayout switchLayout = findViewById(R.id.test_layout);
        // The test-server switch stays hidden unless TEST_SERVER is set.
        if (PrefUtils.getBoolean(this, "TEST_SERVER")) {
            switchLayout.setVisibility(View.VISIBLE);
            Switch switchTest = findViewById(R.id.test_switch);
            switchTest.setChecked(PrefUtils.getBoolean(SettingsActivity.this, "TEST_SERVER_ENABLED"));
            // Changes AppConfig.baseUrl for the whole app at once. When the switch is turned on,
            // an empty TEST_SERVER_URL falls back to AppConfig.backupBaseUrl, and turning it off
            // restores the fixed main address.
            switchTest.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String serverUrl;
                if (isChecked) {
                    PrefUtils.putBoolean(SettingsActivity.this, "TEST_SERVER_ENABLED", true);
                    serverUrl = PrefUtils.getString(SettingsActivity.this, "TEST_SERVER_URL");
                    if (serverUrl.isEmpty()) serverUrl = AppConfig.backupBaseUrl;
                } else {
                    PrefUtils.putBoolean(SettingsActivity.this, "TEST_SERVER_ENABLED", false);
                    serverUrl = "https://www.surfservice.example";
                }
                AppConfig.baseUrl = serverUrl;
            });
        }

        myFilter = new IntentFilter();
        myFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        View snackBarContainer = findViewById(R.id.SnackbarContainer);
        // Built once and reused by ConnectivityReceiver; the flags let the user swipe the bar away
        // and keep using the screen while offline.
        snackBar = new SnackProgressBar(SnackProgressBar.TYPE_NORMAL, getString(R.string.no_internet_connection)).setSwipeToDismiss(true).setAllowUserInput(true);
        snackBarManager = new SnackProgressBarManager(snackBarContainer, null);
        snackBarManager.setOverlayLayoutColor(R.color.colorWhite);
        snackBarManager.setBackgroundColor(R.color.colorAccent);
        snackBarManager.setMessageTextColor(R.color.colorWhiteOrBlack);
        snackBarManager.useRoundedCornerBackground(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the manager from showing bars after the activity is gone.
        snackBarManager.disable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppCore.getInstance().setCurrentActivity(null);
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as AppCore's current activity while it is visible; onPause clears it again.
        AppCore.getInstance().setCurrentActivity(this);
        this.registerReceiver(receiver, myFilter);
    }
}
