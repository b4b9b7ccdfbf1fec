/*
 * Base screen whose openUrl shows a URL in AppBrowserActivity, with the burger button visible for
 * going back to the main screen.
 */
package v2.app.ipwebsurf.activity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    public void openUrl(String url) {
        Intent browserActivity = new Intent(this, AppBrowserActivity.class);
        browserActivity.putExtra("extra_url", url);
        browserActivity.putExtra("extra_show_burger", true);
        startActivity(browserActivity);
    }
}
