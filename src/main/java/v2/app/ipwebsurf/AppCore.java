/*
 * Application that keeps process-wide state in statics: its own instance as the app context, the
 * response listener the screens install, one shared SurfApi, and the last known balance with the
 * time it was set.
 */
package v2.app.ipwebsurf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.google.firebase.FirebaseApp;

import v2.app.ipwebsurf.utils.AppListener;
import v2.app.ipwebsurf.utils.model.PageEvent;
import v2.app.ipwebsurf.utils.network.SurfApi;

public class AppCore extends Application {
    public static PageEvent bridge;

    /**
     * Set in onCreate; getAppContext and getInstance return null before that.
     */
    private static AppCore instance;
    private static AppListener listener;
    private static final SurfApi serverHelper = new SurfApi();
    private static String lastBalance = "";
    /**
     * -1 means never set, so isRecent stays false until the first setLastBalance.
     */
    private static long lastBalanceTime = -1;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Hosts that start no content providers leave it to the application; otherwise it is already done.
        FirebaseApp.initializeApp(this);
    }

    public static Context getAppContext() {
        return instance;
    }

    public static AppCore getInstance() {
        return instance;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void setListener(AppListener appListener) {
        listener = appListener;
    }

    public static AppListener getListener() {
        return listener;
    }

    public static SurfApi getServerHelper() {
        return serverHelper;
    }

    public static void setLastBalance(String balance) {
        lastBalance = balance;
        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
        lastBalanceTime = SystemClock.elapsedRealtime();
    }

    public static String getLastBalance() {
        return lastBalance;
    }

    // A balance set in the last minute is shown without asking the server again.
    public static boolean isRecent() {
        // Example: a balance set at 10 000 ms and asked about at 69 999 ms gives true; asked at 70
        // 000 ms it gives false.
        return lastBalanceTime >= 0 && SystemClock.elapsedRealtime() - lastBalanceTime < 60000;
    }
}
