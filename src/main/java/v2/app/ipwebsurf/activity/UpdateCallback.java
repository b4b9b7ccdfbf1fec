/*
 * Handles the token request made when the update-check box is toggled: a token response is
 * forwarded with the saved session and login cookie to SurfApi.postUpdateSetting, and a network
 * failure undoes the user's toggle.
 */
package v2.app.ipwebsurf.activity;

import android.widget.CheckBox;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.network.SurfApi;

class UpdateCallback implements Callback {
    final CheckBox checkBox;
    final String session;
    final String loginCookie;

    UpdateCallback(SettingsActivity activity, CheckBox checkBox, String session, String loginCookie) {
        this.checkBox = checkBox;
        this.session = session;
        this.loginCookie = loginCookie;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Writes the opposite of the box's current state and posts the same flip to the view's UI
        // thread, so the preference and the checkbox both return to their state before the click.
        PrefUtils.putBoolean(AppCore.getAppContext(), "CHECK_UPDATES", !this.checkBox.isChecked());
        this.checkBox.post(() -> this.checkBox.setChecked(!this.checkBox.isChecked()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A failed or empty response is closed and otherwise ignored, leaving the new setting in
        // place locally.
        if (response == null || !response.isSuccessful() || response.body() == null) {
            if (response != null) response.close();
            return;
        }
        String token = response.body().string();
        // A token of one character or less is ignored.
        if (token != null && token.length() > 1) {
            SurfApi.postUpdateSetting(new UpdateResultCallback(this), this.session, this.loginCookie, token);
        }
    }
}
