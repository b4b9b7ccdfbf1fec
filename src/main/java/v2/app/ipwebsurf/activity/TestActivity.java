/*
 * Standalone WebView screen that loads a fixed page with JavaScript, zoom controls and geolocation
 * enabled, and reloads every navigation through loadUrl with the shared headers map. Geolocation
 * prompts are answered at once if the location permission is already held. Otherwise the origin
 * and callback wait in pendingOrigin and pendingCallback until onRequestPermissionsResult delivers
 * the user's answer under request code 1. Back moves through the page history while the WebView
 * has focus and has history to return to.
 */
package v2.app.ipwebsurf.activity;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ui.view.MyWebView;

public class TestActivity extends AppCompatActivity {

    Map<String, String> headers;
    private MyWebView webView;

    @Override
    public void onBackPressed() {
        // Both checks are needed; without focus or history, the back press finishes the activity
        // instead.
        if (webView.isFocused() && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }
    /**
     * Only one pending prompt is held, so a second prompt before the result arrives replaces the
     * first.
     */
    private String pendingOrigin;
    private GeolocationPermissions.Callback pendingCallback;




    public class GeolocationChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (ActivityCompat.checkSelfPermission(TestActivity.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // Grants without remembering (retain false), so WebView asks again for later
                // requests from this origin.
                callback.invoke(origin, true, false);
            } else {
                pendingOrigin = origin;
                pendingCallback = callback;
                // Request code 1 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(TestActivity.this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
            }
        }
    }


    // Handle the result of the permission request.
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // An empty grantResults, as when the request is interrupted, counts as denied.
                boolean geoPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (pendingCallback != null) {
                    pendingCallback.invoke(pendingOrigin, geoPermission, false);
                }

                return;
            }
        }
    }

    public class UrlOverrideClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Routing each link through loadUrl attaches the same header map to every navigation;
            // returning true tells WebView not to load the URL itself.
            view.loadUrl(url, headers);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        webView = findViewById(R.id.webView_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new UrlOverrideClient());
        webView.getSettings().setGeolocationEnabled(true);
        webView.setWebChromeClient(new GeolocationChromeClient());
        // The map is empty here; any entries added to it later would be sent with every loadUrl
        // call.
        headers = new HashMap<>();
        webView.loadUrl("http://surfmirror.example/", headers);
        // This client replaces UrlOverrideClient for all callbacks from here on and keeps the same
        // header forwarding through the request-based override.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning super's result, which is null, lets WebView fetch every resource
                // normally; the string overload below covers the older form of the callback.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString(), headers);
                return true;
            }
        });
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
