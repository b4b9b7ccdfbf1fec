/*
 * Each step waits for the next started intent, builds that activity, gives its requests about a
 * second, and prints the visible non-empty texts of its view tree.
 */
package v2.app.ipwebsurf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import v2.app.ipwebsurf.activity.LoginActivity;
import v2.app.ipwebsurf.activity.StartActivity;

/**
 * The start, left out of the normal test run: does the host's part and prints each screen reached.
 * mvn -q test -Dtest=StartExample -DbaseUrl=http://localhost:8080 [-Dlogin=demo:demo]
 * With -Dlogin it plays the login WebView's part: posts the form, keeps the cookies, reaches /main.php.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // Keeps the configured address when no baseUrl property is given.
        AppConfig.baseUrl = System.getProperty("baseUrl", AppConfig.baseUrl);
        Activity screen = follow(Robolectric.setupActivity(StartActivity.class));
        String login = System.getProperty("login");
        if (login != null && screen instanceof LoginActivity) {
            // The limit of 2 lets a password contain colons; a login without a colon throws at
            // pair[1].
            String[] pair = login.split(":", 2);
            ServerTest.login(AppConfig.baseUrl, pair[0], pair[1]);
            WebView browser = screen.findViewById(R.id.login_browser);
            // Calls onPageStarted as the WebView would on reaching the main page, which starts
            // MainActivity and finishes the login screen.
            shadowOf(browser).getWebViewClient().onPageStarted(browser, AppConfig.baseUrl + "/main.php", null);
            follow(screen);
        }
    }

    private static Activity follow(Activity from) throws Exception {
        Intent next = ServerTest.nextStarted();
        // Resolves the started class by name, so any screen the app chose can be built.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        // Twenty rounds of 50 ms give network answers about a second to arrive and be handled.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + type.getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
