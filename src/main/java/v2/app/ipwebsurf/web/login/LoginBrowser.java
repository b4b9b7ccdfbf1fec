/*
 * WebView for the login page. setup must run before loading; it turns on JavaScript and DOM
 * storage and sends page events to LoginWebClient.
 */
package v2.app.ipwebsurf.web.login;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import v2.app.ipwebsurf.callbacks.BrowserCallbacks;

public class LoginBrowser extends WebView {
    public LoginBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(BrowserCallbacks callbacks, LoginWebClient.LoginPageListener listener, boolean debug) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new LoginWebClient(callbacks, listener));
        // Static on WebView, so it applies to every WebView in the process.
        setWebContentsDebuggingEnabled(debug);
    }
}
