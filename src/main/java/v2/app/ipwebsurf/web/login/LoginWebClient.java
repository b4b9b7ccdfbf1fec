/*
 * Passes the login WebView's page events to BrowserCallbacks and reacts to two addresses: the main
 * page ends the login screen, and the register page calls onShowRegistration.
 */
package v2.app.ipwebsurf.web.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import v2.app.ipwebsurf.activity.MainActivity;
import v2.app.ipwebsurf.callbacks.BrowserCallbacks;

public class LoginWebClient extends WebViewClient {
    public interface LoginPageListener {
        boolean onNavigationRequested(String url);

        void onShowRegistration();
    }

    private final BrowserCallbacks callbacks;
    private final LoginPageListener listener;

    public LoginWebClient(BrowserCallbacks callbacks, LoginPageListener listener) {
        this.callbacks = callbacks;
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Overridden when callbacks claims the URL or the listener refuses it. Example: false from
        // callbacks and true from the listener gives false, so the WebView loads the page.
        return callbacks.shouldOverrideUrl(url) || !listener.onNavigationRequested(url);
    }

    // Reaching the main page means the login went through: the main screen replaces the login screen.
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        callbacks.onPageStarted(url);
        if (url.contains("/main.php")) {
            // The WebView must have been created with its Activity as context, or the cast fails.
            Activity activity = (Activity) view.getContext();
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        callbacks.onPageFinished(url);
        // Runs on every finished load of the register page; the listener decides whether to show
        // anything.
        if (url.contains("/register.php")) listener.onShowRegistration();
    }
}
