package v2.app.ipwebsurf.activity;

import android.widget.CheckBox;

import f.c0;
import f.e_2;
import f.f_2;

import java.io.IOException;

import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.network.SurfApi;

class UpdateCallback implements f_2 {
    final CheckBox checkBox;
    final String session;
    final String loginCookie;

    UpdateCallback(SettingsActivity activity, CheckBox cb, String s, String lc) {
        this.checkBox = cb;
        this.session = s;
        this.loginCookie = lc;
    }

    @Override
    public void a(e_2 call, IOException e) {
        PrefUtils.putBoolean(AppCore.getAppContext(), "CHECK_UPDATES", !this.checkBox.isChecked());
    }

    @Override
    public void a(e_2 call, c0 response) {
        if (response == null || !response.g() || response.a() == null) {
            return;
        }
        String token = response.a().e();
        if (token != null && token.length() > 1) {
            SurfApi.postUpdateSetting(new UpdateResultCallback(this), this.session, this.loginCookie, token);
        }
    }
}
