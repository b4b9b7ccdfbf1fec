/*
 * Base for the surfing screens that turns server JSON responses into UI actions. Each instance
 * installs itself as AppCore's listener when constructed, and handleServerResponse then shows any
 * show_message text and follows a redirect or browser_redirect by opening another activity. For
 * surf data it either hands the parsed PageEvent to the subclass's onSurfDataReceived, when the
 * request URL belongs to that subclass, or opens the matching screen. The current screen finishes
 * when something new is opened; unknown responses leave it open, and a parse error shows a toast,
 * finishes and reports the raw response.
 */
package v2.app.ipwebsurf.activity;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.messages.MessageUtil;
import v2.app.ipwebsurf.utils.AppListener;
import v2.app.ipwebsurf.utils.model.PageEvent;
import v2.app.ipwebsurf.utils.network.ErrorReporter;

public abstract class SurfBaseActivity extends AppCompatActivity implements AppListener.ResponseListener {

    /**
     * Registered at construction, before onCreate, so the most recently created surf activity
     * receives responses; onBackPressed removes it.
     */
    public SurfBaseActivity() {
        AppCore.setListener(new AppListener(this));
    }

    /**
     * Sets the parsed data's state to -1 and publishes the event through AppCore.bridge; if Gson
     * fails or yields null, the exception is printed and null is returned, so onSurfDataReceived
     * can receive null.
     */
    private PageEvent parseResponse(String resp) {
        PageEvent event = null;
        try {
            Gson gson = new Gson();
            event = gson.fromJson(resp, PageEvent.class);
            event.getData().setState(-1);
            AppCore.bridge = event;
            return event;
        }catch (Exception e){
            e.printStackTrace();
        }
        return event;
    }

    @Override
    public void handleServerResponse(String response, String url, String params) {
        try {
            Gson gson = new Gson();

            JsonObject jsonData = gson.fromJson(response, JsonElement.class).getAsJsonObject();

            // The message is handled independently of the branches below, so one response can both
            // display text and navigate.
            if (jsonData.has("show_message")) {
                JsonObject jsonShowMessage = jsonData.get("show_message").getAsJsonObject();
                if (jsonShowMessage.has("text")) {
                    String text = jsonShowMessage.get("text").getAsString();
                    String gravity = "center";
                    // Without a gravity field the message is centered.
                    if (jsonShowMessage.has("gravity"))
                        gravity = jsonShowMessage.get("gravity").getAsString();
                    MessageUtil.show(text, gravity);
                }
            }

            if (jsonData.has("redirect")) {
                String redirect = jsonData.get("redirect").getAsString();
                // Main and sites redirects open nothing but still reach finish, which returns the
                // user to the screen beneath.
                if (redirect.contains("/main.php") || redirect.contains("/sites.php")) {
                    // nothing to open, the activity just closes
                } else if (redirect.contains("/login.php")) {
                    // A login.php redirect means the session ended: after the notice, the account
                    // data page opens in the in-app browser.
                    MessageUtil.show(AppCore.getAppContext().getResources().getString(R.string.session_expired), "BOTTOM");
                    Intent browserActivity = new Intent(getApplicationContext(), AppBrowserActivity.class);
                    browserActivity.putExtra("extra_url", AppConfig.baseUrl + "/account_data.php?social_connected=1");
                    browserActivity.putExtra("extra_show_burger", true);
                    startActivity(browserActivity);
                } else if (redirect.contains("/surf_social.php")) {
                    startActivity(new Intent(getApplicationContext(), WebSurfSocialActivity.class));
                } else if (redirect.contains("/mailbox.php")) {
                    Intent browserActivity = new Intent(getApplicationContext(), AppBrowserActivity.class);
                    browserActivity.putExtra("extra_url", redirect);
                    browserActivity.putExtra("extra_show_burger", true);
                    startActivity(browserActivity);
                } else {
                    // An unrecognised redirect returns before finish, so this screen stays open.
                    return;
                }
            } else if (jsonData.has("browser_redirect")) {
                String redirect = jsonData.get("browser_redirect").getAsString();

                Intent browserActivity = new Intent(getApplicationContext(), AppBrowserActivity.class);
                browserActivity.putExtra("extra_show_burger", true);
                browserActivity.putExtra("extra_url", redirect);
                startActivity(browserActivity);
            } else if (jsonData.has("surf")) {
                // getClass().equals matches only the exact class, so data is delivered in place
                // only when this screen is the one the URL belongs to; the return skips finish so
                // it stays open.
                if (url.contains("/surf_social.php") && getClass().equals(WebSurfSocialActivity.class)) {
                    runOnUiThread(() -> {
                        // runOnUiThread makes onSurfDataReceived always run on the main thread,
                        // whatever thread called handleServerResponse.
                        onSurfDataReceived(parseResponse(response));
                    });
                    return;
                } else if (url.contains("/surf.php") && getClass().equals(WebSurfingActivity.class)) {
                    runOnUiThread(() -> {
                        onSurfDataReceived(parseResponse(response));
                    });
                    return;
                } else if ((url.contains("/paid_mail.php") || url.contains("/cgi-bin/paid_mail.cgi")) && getClass().equals(WebSurfEmailActivity.class)) {
                    runOnUiThread(() -> {
                        onSurfDataReceived(parseResponse(response));
                    });
                    return;
                } else if (url.contains("/surf_social.php")) {
                    startActivity(new Intent(getApplicationContext(), WebSurfSocialActivity.class));
                } else if (url.contains("/surf.php")) {
                    startActivity(new Intent(getApplicationContext(), WebSurfingActivity.class));
                } else if (url.contains("/paid_mail.php") || url.contains("/cgi-bin/paid_mail.cgi")) {
                    Intent browserActivity = new Intent(getApplicationContext(), WebSurfEmailActivity.class);
                    browserActivity.putExtra("extra_url", url);
                    startActivity(browserActivity);
                } else {
                    return;
                }
            } else {
                return;
            }
            // Reached only after a new screen was opened or after a main or sites redirect.
            finish();
        } catch (Exception e) {
            // Any failure, such as a response that is not a JSON object, lands here: the raw
            // response is shown in a toast, the screen closes and the params and response are
            // reported.
            Log.e("parseSurfTask!!!", (e.getMessage() == null) ? "Unknown error" : e.getMessage());
            e.printStackTrace();
            Toast toast = Toast.makeText(AppCore.getAppContext(), getString(R.string.an_error_occurred) + ((response == null) ? "" : response), Toast.LENGTH_LONG);
            toast.show();
            finish();
            ErrorReporter.report("[ErrorLoadingTask]: ServerCode: " + params + " " + response);
        }
    }

    /**
     * Called on the UI thread with the parsed event, which may be null.
     */
    public abstract void onSurfDataReceived(PageEvent data);

    public void showToast(String message) {
        runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void onBackPressed() {
        // Clearing the listener first means responses that arrive after leaving are not handled by
        // a finished screen.
        AppCore.setListener(null);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppCore.getInstance().setCurrentActivity(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppCore.getInstance().setCurrentActivity(this);
    }
}
