/*
 * Shows a long toast with the app context at the top, bottom or centre, from any thread.
 */
package v2.app.ipwebsurf.messages;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Locale;

import v2.app.ipwebsurf.AppCore;

public class MessageUtil {
    public static void show(String text, String gravity) {
        // Posted to the main looper because callers may be on network threads.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(AppCore.getAppContext(), text, Toast.LENGTH_LONG);
            // Locale.ROOT makes "TOP" match in every locale; any other text, such as "middle",
            // falls to the centre.
            switch (gravity.toLowerCase(Locale.ROOT)) {
                case "top":
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                case "bottom":
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                default:
                    toast.setGravity(Gravity.CENTER, 0, 0);
            }
            toast.show();
        });
    }
}
