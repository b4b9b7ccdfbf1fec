/*
 * Adapts an OkHttp Callback to an UpdateCallback and passes on only failures; a successful answer
 * is closed and dropped.
 */
package v2.app.ipwebsurf.activity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class UpdateResultCallback implements Callback {
    final UpdateCallback updateCallback;

    UpdateResultCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        updateCallback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
        if (!response.isSuccessful()) {
            // The exception is null here, so updateCallback must accept a null one.
            onFailure(call, null);
        }
    }
}
