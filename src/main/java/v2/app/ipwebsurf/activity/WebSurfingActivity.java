/*
 * Subclasses change only taskUrl, so every request from one screen goes to the same page, both the
 * first ask and each done report. A task's timer drives the label; when it ends, it triggers the
 * optional vibration and beep, then the report.
 */
package v2.app.ipwebsurf.activity;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.webkit.WebViewClient;
import android.widget.TextView;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.ui.view.MyWebView;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.model.PageEvent;
import v2.app.ipwebsurf.utils.network.SurfApi;

// Asks its page for a task, shows it for its timer, then reports it done; the answer brings the next task.
public class WebSurfingActivity extends SurfBaseActivity {
    /**
     * Protected so subclasses can reach the view, as the letter screen does to set its own client.
     */
    protected MyWebView webView;
    private TextView timerView;
    private CountDownTimer countDown;

    protected String taskUrl() {
        return AppConfig.baseUrl + "/surf.php";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surf);
        webView = findViewById(R.id.surf_web);
        timerView = findViewById(R.id.timer);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Empty params ask for the first task.
        SurfApi.surf(taskUrl(), "");
    }

    @Override
    public void onSurfDataReceived(PageEvent event) {
        PageEvent.Data task = event.getData();
        webView.loadUrl(task.getUrl());
        // Converts seconds to milliseconds in long arithmetic: a timer of 30 gives 30 000. Only
        // the latest timer is kept in countDown.
        countDown = new CountDownTimer(task.getTimer() * 1000L, 1000) {
            @Override
            public void onTick(long millisLeft) {
                // Rounds up, so 29 400 ms left shows 30 and 1 ms shows 1; the label never reads 0
                // before the end.
                timerView.setText(String.valueOf((millisLeft + 999) / 1000));
            }

            @Override
            public void onFinish() {
                timerView.setText("0");
                taskDone(task.getId());
            }
        }.start();
    }

    private void taskDone(int id) {
        if (PrefUtils.getBoolean(this, "VIBRATION")) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        }
        if (PrefUtils.getBoolean(this, "SOUND")) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 300);
        }
        // Example: id 7 with OLD_CAPTCHA on posts done=7&old_captcha=1. All three settings default
        // to off.
        SurfApi.surf(taskUrl(), "done=" + id + (PrefUtils.getBoolean(this, "OLD_CAPTCHA") ? "&old_captcha=1" : ""));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no task came; cancelling keeps onFinish from reporting a task after the screen
        // is gone.
        if (countDown != null) countDown.cancel();
    }
}
