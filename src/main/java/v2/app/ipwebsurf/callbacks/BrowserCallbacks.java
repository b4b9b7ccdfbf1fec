/*
 * Hooks through which a login browser's host sees page starts and finishes and claims URLs.
 */
package v2.app.ipwebsurf.callbacks;

public interface BrowserCallbacks {
    void onPageStarted(String url);

    void onPageFinished(String url);

    boolean shouldOverrideUrl(String url);
}
