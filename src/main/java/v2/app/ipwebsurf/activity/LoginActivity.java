/*
 * Hosts the login web page in a custom browser view, together with a circular page-load indicator,
 * a snackbar that warns when the device goes offline, and overlays shown once each. onCreate sets
 * up the browser, its user agent, cookies and chrome client, then either restores saved browser
 * state or loads the login URL. Navigation callbacks and back presses show the indicator for a
 * fixed period. While resumed, the activity registers itself with AppCore and listens for
 * connectivity broadcasts; onPause undoes both.
 */
package v2.app.ipwebsurf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.mikepenz.iconics.view.IconicsImageView;
import com.tingyik90.snackprogressbar.SnackProgressBar;
import com.tingyik90.snackprogressbar.SnackProgressBarManager;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.callbacks.BrowserCallbacks;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.web.login.LoginBrowser;
import v2.app.ipwebsurf.web.login.LoginWebClient;

public class LoginActivity extends AppCompatActivity implements BrowserCallbacks, LoginWebClient.LoginPageListener {
    private LoginBrowser browser;

    private CircleProgressBar progressBar;

    /**
     * Built in onCreate, registered in onResume and unregistered in onPause, so the receiver is
     * only active while the screen is in the foreground.
     */
    private IntentFilter receiverFilter;
    private ConnectivityChangeReceiver connectivityReceiver;
  private SnackProgressBarManager snackBarManager;
    /**
     * One snackbar instance, built once and reused each time connectivity drops.
     */
    private SnackProgressBar snackBar;


    private void configureWebChromeClient() {
        browser.setWebChromeClient(new WebChromeClient() {

            @Override
            public Bitmap getDefaultVideoPoster() {
                // Falls back to a bundled poster image when the WebView supplies none.
                if (super.getDefaultVideoPoster() == null) {
                    return BitmapFactory.decodeResource(getResources(), R.drawable.img_default_video_poster);
                } else {
                    return super.getDefaultVideoPoster();
                }
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Every permission request is answered by granting the protected media ID
                // resource, whatever resources the page asked for.
                request.grant(new String[]{PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID});
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                // Progress is applied through the main looper so the view is only touched on the
                // UI thread. Values strictly between 0 and 100 show the bar (for example 45 shows
                // 45 of a maximum of 100), while 0 and 100 hide it.
                mainHandler.post(() -> {
                    if (newProgress > 0 && newProgress < 100) {
                        progressBar.setProgress(newProgress);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                super.onProgressChanged(view, newProgress);
            }

        });
    }

    /**
     * Shows the indicator and queues its own hide after 10000 ms. Separate calls do not cancel
     * each other's hides, and onProgressChanged can hide the bar sooner.
     */
    private void showProgressTemporarily() {
        runOnUiThread(() -> {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> progressBar.setVisibility(View.GONE), 10000);
            }
        });
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished(String url) {
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public boolean onNavigationRequested(String url) {
        // The timed indicator starts before true is returned to the browser.
        showProgressTemporarily();
        return true;
    }

    @Override
    public void onShowRegistration() {
        // Fires the registration overlay, which appears only until its completion has been
        // recorded in preferences.
        showRegInstruction();
    }

    /**
     * Used by the connectivity receiver; true while a network is active and connected or
     * connecting, false when there is no active network.
     */
    public boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Same check as hasNetworkConnection, used by the reload button.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // Back steps through page history only when the browser has focus and history exists.
        // Otherwise the default back handling runs, loading stops and the activity finishes.
        if (browser.isFocused() && browser.canGoBack()) {
            browser.goBack();
            showProgressTemporarily();
        } else {
            super.onBackPressed();
            browser.stopLoading();
            LoginActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        progressBar = findViewById(R.id.login_progress);
        progressBar.setMax(100);
        LinearLayout layout = findViewById(R.id.parent_layout);

        browser = findViewById(R.id.login_browser);
        browser.setup(this, this, false);

        // Keep the device's platform part but present an older Chrome version
        String defaultUA = new WebView(this).getSettings().getUserAgentString();
        // Takes the text between the first "(" and the first ")", so "Mozilla/5.0 (Linux; Android
        // 10; X) AppleWebKit..." yields "Linux; Android 10; X". This relies on the default string
        // containing both parentheses.
        String platform = defaultUA.substring(
                defaultUA.indexOf("(") + 1,
                defaultUA.indexOf(")")
        );
        browser.getSettings().setUserAgentString(String.format(
                "Mozilla/5.0 (%s) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19",
                platform
        ));

        // The sync manager instance is created before the cookie manager is used.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        // From API 21, third-party cookies are allowed for this view. Older versions only get the
        // global accept flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(browser, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }

        configureWebChromeClient();

        // Saved browser state takes precedence over a fresh load, so the current page survives
        // recreation.
        if (savedInstanceState != null) {
            browser.restoreState(savedInstanceState);
        } else {
            String referrer = PrefUtils.getString(this, "REFERRER");

            // The stored referrer is appended unchanged as the query string. For example,
            // "ref=abc" gives the login URL followed by "?ref=abc".
            if (referrer.isEmpty()) {
                browser.loadUrl(AppConfig.buildUrl(AppConfig.loginPath));
            } else {
                browser.loadUrl(AppConfig.buildUrl(AppConfig.loginPath) + "?" + referrer);
            }
        }

        IconicsImageView reloadBtn = findViewById(R.id.btn_reload);
        reloadBtn.setOnClickListener(v -> {
            Animation animation = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.rotate);
            v.startAnimation(animation);

            // The reload runs 200 ms after the rotate animation starts and is skipped when there
            // is no network.
            new Handler().postDelayed(() -> {
                if (isNetworkConnected()) {
                    browser.reload();
                }
            }, 200);
        });

        showAuthInstruction();


        receiverFilter = new IntentFilter();
        // The connectivity action is registered by its string name and is the only action in the
        // filter.
        receiverFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityChangeReceiver();


        View view = findViewById(R.id.snackbar_layout);


        snackBar = new SnackProgressBar(SnackProgressBar.TYPE_NORMAL, getString(R.string.snackbar_no_connection))
                .setSwipeToDismiss(true)
                .setAllowUserInput(true);

        // Snackbars are attached to the dedicated snackbar layout view rather than to the page.
        snackBarManager = new SnackProgressBarManager(view, null);
        snackBarManager.setOverlayLayoutColor(R.color.snackbar_overlay);
        snackBarManager.setBackgroundColor(R.color.snackbar_background);
        snackBarManager.setMessageTextColor(R.color.snackbar_text);
        snackBarManager.useRoundedCornerBackground(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disables the manager when the activity is destroyed.
        snackBarManager.disable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // AppCore holds this activity only between onResume and onPause.
        AppCore.getInstance().setCurrentActivity(null);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppCore.getInstance().setCurrentActivity(this);
        registerReceiver(connectivityReceiver, receiverFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The browser's history and state go into the bundle that onCreate passes back to
        // restoreState.
        browser.saveState(outState);
    }

    private void showAuthInstruction() {
        // The preference flag is written only by the queue's completion listener, so the overlay
        // keeps appearing on later launches until the queue completes once.
        if (PrefUtils.getBoolean(this, "INSTRUCTION_AUTH")) {
            return;
        }

        FancyShowCaseView overlay = new FancyShowCaseView.Builder(this)
                .title(getResources().getString(R.string.overlay_auth))
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .titleStyle(R.style.FscvTitleStyle, Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        FancyShowCaseQueue queue = new FancyShowCaseQueue();
        queue.add(overlay);
        queue.show();
        queue.setCompleteListener(() -> PrefUtils.putBoolean(this, "INSTRUCTION_AUTH", true));
    }

    private void showRegInstruction() {
        // Uses the same show-once pattern as the auth overlay, under its own preference key.
        if (PrefUtils.getBoolean(this, "INSTRUCTION_REG")) {
            return;
        }

        FancyShowCaseView overlay = new FancyShowCaseView.Builder(this)
                .title(getResources().getString(R.string.overlay_reg))
                .focusShape(FocusShape.ROUNDED_RECTANGLE)
                .titleStyle(R.style.FscvTitleStyle, Gravity.CENTER)
                .closeOnTouch(true)
                .build();

        FancyShowCaseQueue queue = new FancyShowCaseQueue();
        queue.add(overlay);
        queue.show();
        queue.setCompleteListener(() -> PrefUtils.putBoolean(this, "INSTRUCTION_REG", true));
    }

    private class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = hasNetworkConnection();

            // The action is checked again even though the filter holds only this one action.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (connected) {
                    snackBarManager.dismissAll();
                } else {
                    // The snackbar stays until a later broadcast reports a connection or the user
                    // swipes it away.
                    snackBarManager.show(snackBar, SnackProgressBarManager.LENGTH_INDEFINITE);
                }
            }
        }

    }

}
