/*
 * Splash screen that applies the saved interface language, subscribes to the to_all messaging
 * topic, and then decides where to go. A background thread asks SurfApi for the mailbox count. A
 * result of -1 sends the user to LoginActivity, and any other value opens MainActivity with the
 * count attached. Either way the splash finishes itself, so it does not stay in the back stack.
 */
package v2.app.ipwebsurf.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Arrays;
import java.util.Locale;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_layout);
        // FLAG_LAYOUT_NO_LIMITS lets the splash layout extend past the screen decorations to the
        // window edges.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // The locale is applied first so the splash and whichever activity opens next use the
        // chosen language, and so AppConfig.loginPath is set before any login.
        applyLocale();
        subscribeToMessages();
        fetchPostCountThenOpen();
    }

    private void logMessage(String message) {
        Log.d(StartActivity.class.getSimpleName(), message);
    }

    private void subscribeToMessages() {
        // Only the outcome is logged; a failed subscription does not hold up start-up.
        FirebaseMessaging.getInstance().subscribeToTopic("to_all").addOnCompleteListener(task -> {
            logMessage(!task.isSuccessful() ? "Mess fail" : "Mess Ok");
        });
    }

    /**
     * Returns the last list entry contained in language, or null; for example, en with a list of e
     * then en returns en.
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
     * Treats default as the app context's language, then makes the result both the default locale
     * and this activity's resource locale. AppConfig.loginPath then gets lang=ru for a language in
     * cisLanguages, the otherLanguages match when there is one, or en otherwise.
     */
    private void applyLocale() {
        String language;
        language = PrefUtils.getString(StartActivity.this, "LANG", "default");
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
    /**
     * A null countPosts adds no extra; finish removes the splash so Back does not return to it.
     */
    private void launchActivity(Class activityClass, Integer countPosts) {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        if (countPosts != null) intent.putExtra("extra_post_count", countPosts);
        startActivity(intent);
        finish();
    }

    private void fetchPostCountThenOpen() {
        // The mailbox count comes from a network call, so it runs off the main thread, and the
        // next screen is launched from this worker thread once the call returns.
        new Thread(() -> {
            int countPosts = SurfApi.getMailboxCount();

            // -1 is the value treated as no mailbox data, which routes to login instead of the
            // main screen.
            if (countPosts != -1) {
                launchActivity(MainActivity.class, countPosts);
            } else {
                goToLogin();
            }
        }).start();
    }

    private void goToLogin() {
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppCore.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCore.getInstance().setCurrentActivity(this);
    }
}
