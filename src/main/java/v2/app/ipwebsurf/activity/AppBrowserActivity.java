/*
 * In-app browser screen: it opens extra_url, hands surf and letter links to the server instead of
 * loading them, and loads any task URL that comes back.
 */
package v2.app.ipwebsurf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ui.view.MyWebView;
import v2.app.ipwebsurf.utils.model.PageEvent;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class AppBrowserActivity extends SurfBaseActivity {
    private MyWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = findViewById(R.id.browser_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            // Surf, social-surf and paid-letter pages are asked through SurfApi; their answer opens the native screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Example: .../paid_mail.php?id=21 matches and is taken over; .../news.php does
                // not match, and false lets the WebView load it.
                if (!url.matches(".*/(surf|surf_social|paid_mail)\\.php.*|.*/cgi-bin/paid_mail\\.cgi.*")) return false;
                SurfApi.surf(url, "");
                // True keeps the WebView from loading the link itself.
                return true;
            }
        });

        View burger = findViewById(R.id.burger);
        // Hidden unless the intent asks for it; openUrl always asks.
        burger.setVisibility(getIntent().getBooleanExtra("extra_show_burger", false) ? View.VISIBLE : View.GONE);
        burger.setOnClickListener(v -> {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and drops the
            // screens above it, rather than stacking a new one.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
        });
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public void onSurfDataReceived(PageEvent data) {
        webView.loadUrl(data.getData().getUrl());
    }
}
