/*
 * Carries a server answer, with the URL and params that asked for it, to one ResponseListener on
 * the main thread.
 */
package v2.app.ipwebsurf.utils;

import android.os.Handler;
import android.os.Looper;

public class AppListener {
    public interface ResponseListener {
        void handleServerResponse(String response, String url, String params);
    }

    private final ResponseListener listener;

    public AppListener(ResponseListener listener) {
        this.listener = listener;
    }

    // Answers arrive on a network thread; the listener gets them on the main thread.
    public void onServerResponse(String response, String url, String params) {
        // Each answer is a separate post, and posts run in the order they arrive.
        new Handler(Looper.getMainLooper()).post(() -> listener.handleServerResponse(response, url, params));
    }
}
