/*
 * Runs the surf cycle on a paid letter's own address. Unlike the other surf screens, it lets the
 * user decide on SSL errors in the pages it shows.
 */
package v2.app.ipwebsurf.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import v2.app.ipwebsurf.R;

// A paid letter: extra_url is its /paid_mail.php or /cgi-bin/paid_mail.cgi address.
public class WebSurfEmailActivity extends WebSurfingActivity {
    /**
     * Starts false and is package-private, so other classes of this package can set it.
     */
    boolean sslErrorAccepted;

    @Override
    protected String taskUrl() {
        return getIntent().getStringExtra("extra_url");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the plain client set by super.onCreate. The first task request has already gone
        // out, but its answer loads a page only after onCreate returns, because AppListener posts
        // it to the main thread.
        webView.setWebViewClient(new WebViewClient() {
            // Asks once; after an accepted error the later ones proceed.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (sslErrorAccepted) {
                    handler.proceed();
                    return;
                }
                new MaterialAlertDialogBuilder(WebSurfEmailActivity.this, R.style.MyMaterialAlertDialogTheme)
                        .setMessage(R.string.ssl_error)
                        .setPositiveButton(R.string.ssl_proceed, new SslProceedListener(WebSurfEmailActivity.this, handler))
                        .setNegativeButton(R.string.ssl_cancel, new SslCancelListener(WebSurfEmailActivity.this, handler))
                        .show();
            }
        });
    }
}
