/*
 * Sends a text to the server's error page in the background. A failed send is only logged,
 * together with the text, and is never retried.
 */
package v2.app.ipwebsurf.utils.network;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ErrorReporter {
    public static void report(String text) {
        SurfApi.postForm("/api/error.php", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("ErrorReporter", "Not sent: " + text, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing frees the connection; the answer is not read.
                response.close();
            }
        }, "text", text);
    }
}
