/*
 * Runs the app's home screen, a grid of tiles that start surfing, open site pages, show menus or
 * close the screen, each after a short shake animation and a 200 ms delay. On every resume it
 * shows the account balance and unread letter count, either from the cached value in AppCore or
 * from a SurfApi account request that may also offer an update dialog. A connectivity receiver is
 * registered while the screen is resumed and shows or hides a no-internet bar. A first-run
 * tutorial queue walks through the tiles until a stored flag marks it as seen.
 */
package v2.app.ipwebsurf.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tingyik90.snackprogressbar.SnackProgressBar;
import com.tingyik90.snackprogressbar.SnackProgressBarManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

import v2.app.ipwebsurf.AppConfig;
import v2.app.ipwebsurf.AppCore;
import v2.app.ipwebsurf.R;
import v2.app.ipwebsurf.utils.PrefUtils;
import v2.app.ipwebsurf.utils.network.SurfApi;

/**
 * Tile views are found once in onCreate and used later by the listeners, the tutorial steps and
 * the receiver. Call onCreate before any other method that touches them.
 */
public class MainActivity extends BaseActivity {

    // ATTR

    private RelativeLayout surfingLayout;
    private RelativeLayout socialSurfingLayout;
    private RelativeLayout mailboxLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout moneyOutLayout;
    private RelativeLayout helpLayout;
    private TextView lettersCountView;
    private TextView balanceView;

    /**
     * Created in onCreate and used for every delayed tile action, so no listener may fire before
     * onCreate sets it.
     */
    private Handler handler;

    /**
     * Set to this in every onCreate, so getInstance returns the most recently created screen.
     */
    private static MainActivity instance;
    /**
     * Static, so the update dialog appears at most once per process, even if the screen is
     * recreated or the balance is loaded again.
     */
    private static boolean shownUpdateDialog = false;

    // SHOWCASE

    private FancyShowCaseView buildStep(final FancyShowCaseQueue fancyShowCaseQueue, View focus, int layout, int description) {
        // Builds one tutorial step with a rounded highlight on focus, or none when focus is null,
        // over a transparent background. The layout must contain views with ids text and next.
        FancyShowCaseView.Builder builder = new FancyShowCaseView.Builder(this);
        if (focus != null)
            builder.focusOn(focus);
        builder.focusShape(FocusShape.ROUNDED_RECTANGLE);
        builder.backgroundColor(Color.TRANSPARENT);
        builder.customView(layout, view -> {
            // SKIP BUTTON: ends the whole tutorial
            ((TextView)view.findViewById(R.id.text)).setText(description);
            // The next button on every step cancels the whole queue instead of moving on. After
            // the 200 ms shake it stores the same FAVOURITE flag as the complete listener, so a
            // skipped tutorial is not shown again on the next launch.
            view.findViewById(R.id.next).setOnClickListener(v1 -> {
                Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
                v1.startAnimation(shake);
                // The queue and flag are handled from the Handler after 200 ms so the shake
                // animation can play first, the same delay the tiles use.
                handler.postDelayed(() -> {
                    fancyShowCaseQueue.cancel(true);
                    PrefUtils.putBoolean(MainActivity.this, "FAVOURITE", true);
                }, 200);
            });
        });
        return builder.build();
    }

    private void showTutorial(boolean force) {

        // CHECK FIRST START
        if(PrefUtils.getBoolean(this, "FAVOURITE") && !force) {
            // The FAVOURITE preference doubles as the tutorial-seen flag. Passing force true from
            // the help menu replays it even after it was seen.
            return;
        }

        // SHOW SHOWCASE
        FancyShowCaseQueue queue = new FancyShowCaseQueue();
        // Reaching the end of the queue also sets the flag, so either finishing or skipping marks
        // the tutorial as done.
        queue.setCompleteListener(() -> PrefUtils.putBoolean(MainActivity.this, "FAVOURITE", true));
        queue.add(buildStep(queue, surfingLayout, R.layout.layout_tutorial_main, R.string.tut_start_click));
        queue.add(buildStep(queue, socialSurfingLayout, R.layout.layout_tutorial_main, R.string.tut_start_social_click));
        queue.add(buildStep(queue, mailboxLayout, R.layout.layout_tutorial_main_down, R.string.tut_mailbox));
        queue.add(buildStep(queue, menuLayout, R.layout.layout_tutorial_main_up, R.string.tut_my_account));
        queue.add(buildStep(queue, menuLayout, R.layout.layout_tutorial_main_up, R.string.tut_my_referals));
        // The settings step has no focus view, so it shows only the text with nothing highlighted.
        // Two steps in a row both highlight menuLayout with different texts.
        queue.add(buildStep(queue, null, R.layout.layout_tutorial_main, R.string.tut_settings));
        queue.add(buildStep(queue, moneyOutLayout, R.layout.layout_tutorial_main_down, R.string.tut_mony_out));
        queue.add(buildStep(queue, helpLayout, R.layout.layout_tutorial_main_down, R.string.tut_help));
        queue.show();

    }

    // HTML ACTIONS

    private void setLettersCount(final int count) {
        // The prefix string is read on the calling thread. Only the setText is posted, because
        // this runs both from onCreate and from the network callback thread.
        final String prefix = getString(R.string.unread_letters);
        // Produces, for example, the prefix followed by " (3)" for a count of 3.
        runOnUiThread(() -> lettersCountView.setText(
                prefix+" ("+count+")"
        ));
    }

    private void checkVersion(final String remoteVersionString) {
        // Compares the server's version against the literal 4.6.0, part by part. Both strings must
        // have at least three dot-separated integer parts, or the split array index or parseInt
        // fails.
        String appVer = "4.6.0";
        String[] appArr = appVer.split("\\.");
        String[] remoteArr = remoteVersionString.split("\\.");
        boolean update = false;
        // First test: a higher major number alone means update, so 5.0.0 sets it.
        if (Integer.parseInt(remoteArr[0])>Integer.parseInt(appArr[0])){
            update = true;
            System.out.println(111);
        }
        // Second test: a higher minor number counts when the major number is not lower. For
        // example, remote 4.7.0 gives 7 > 6 and 4 >= 4, so update is set.
        if ((Integer.parseInt(remoteArr[1])>Integer.parseInt(appArr[1]))&&(Integer.parseInt(remoteArr[0])>=Integer.parseInt(appArr[0]))){
            update = true;
            System.out.println(222);
        }
        // Third test: a higher patch number counts when major and minor are both not lower. For
        // example, remote 4.6.1 gives 1 > 0, 4 >= 4 and 6 >= 6. Remote 4.6.0 passes none of the
        // three tests.
        if ((Integer.parseInt(remoteArr[2])>Integer.parseInt(appArr[2]))&&(Integer.parseInt(remoteArr[0])>=Integer.parseInt(appArr[0]))&&(Integer.parseInt(remoteArr[1])>=Integer.parseInt(appArr[1]))){
            update = true;
            System.out.println(333);
        }
        // The static flag is set before the dialog is built, so later balance loads in the same
        // process skip the dialog even if this one is closed without a choice.
        if(update && !shownUpdateDialog){
            shownUpdateDialog = true;
            final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme);
            builder.setTitle(getString(R.string.txt_new_version_btn));
            final List<String> opt = new ArrayList<>();
            opt.add(getString(R.string.txt_share_google_play));
            opt.add(getString(R.string.txt_share_web_site));
            final String[] fOpt = opt.toArray(new String[opt.size()]);
            // The which values 0 and 1 follow the order of the opt list, store page first and then
            // the site page. Reordering the list changes which link opens.
            builder.setItems(fOpt, (dialog, which) -> {
                if (which == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=v2.app.ipwebsurf"));
                    startActivity(intent);
                } else if (which == 1) {
                    Intent siteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl + "/ipweb_surf.php"));
                    startActivity(siteIntent);
                }
                dialog.dismiss();
            });
            // The close button label is the plain string wrapped in bold markup, parsed with flags
            // 0.
            builder.setNegativeButton(HtmlCompat.fromHtml("<b>".concat(getString(R.string.txt_menu_close)).concat("</b>"),0), (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }

    // INSTANCE

    public static MainActivity getInstance() {
        // Returns null until the first onCreate has run.
        return instance;
    }

    // MENU ACTIONS

    private void showMenu(final View view) {

        // PREPARE
        final List<String> opt = new ArrayList<>();
        // Each item's position in this list is the which index the click handler below tests, so
        // items and branches must stay in the same order.
        opt.add(getString(R.string.txt_menu_profile));
        opt.add(getString(R.string.txt_menu_finance));
        opt.add(getString(R.string.txt_menu_share));
        opt.add(getString(R.string.wiki_referal));
        opt.add(getString(R.string.wiki_link));
        opt.add(getString(R.string.wiki_sites));
        opt.add(getString(R.string.txt_partner_programm));
        final String[] fOpt = opt.toArray(new String[opt.size()]);

        // MENU
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme);
        // Every choice ends with dismiss, including indexes that match no branch.
        builder.setItems(fOpt, (dialog, which) -> {
            if (which == 0){
                openUrl(AppConfig.baseUrl + "/account_data.php");
            }
            else if (which == 1){
                openUrl(AppConfig.baseUrl + "/cgi-bin/money_out.cgi");
            }
            else if (which == 2) {
                // The share text is the store page for this package name with the referrer id from
                // the server helper added as a query value. It is sent as a plain-text ACTION_SEND
                // with no chooser.
                String playMarket = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer="+AppCore.getServerHelper().getReferrerId();
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, playMarket);
                sharingIntent.setType("text/plain");
                startActivity(sharingIntent);
            }
            else if (which == 3){
                openUrl(AppConfig.baseUrl + "/referals.php");
            }
            else if (which == 4){
                openUrl(AppConfig.baseUrl + "/main.php");
            }
            else if (which == 5){
                openUrl(AppConfig.baseUrl + "/sites.php");
            }
            else if (which == 6){
                openUrl(AppConfig.baseUrl + "/partnerskaya-programma.php");
            }
            dialog.dismiss();
        });
        builder.create().show();

    }

    // OPEN

    private void openMoneyOut() {
        // Opens the same page as the finance item in the account menu.
        openUrl(AppConfig.baseUrl + "/cgi-bin/money_out.cgi");
    }

    private void openSurfing() {
        startActivity(new Intent(MainActivity.this, WebSurfingActivity.class));
    }

    private void openSocialSurfing() {
        startActivity(new Intent(MainActivity.this, WebSurfSocialActivity.class));
    }

    private void openMailbox() {
        openUrl(AppConfig.baseUrl + "/mailbox.php");
    }

    private void exit() {
        finish();
    }

    private void openSettings() {
        startActivity(new Intent(MainActivity.this, SettingsActivity.class));
    }

    /**
     * Items are tested by position as in showMenu: 0 FAQ, 1 support, 2 replay the tutorial.
     */
    private void showHelpMenu() {

        // PREPARE
        final List<String> opt = new ArrayList<>();
        opt.add(getString(R.string.txt_help_faq));
        opt.add(getString(R.string.txt_help_write_support));
        opt.add(getString(R.string.txt_help_show_tut));
        final String[] fOpt = opt.toArray(new String[opt.size()]);

        // MENU
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.MyAlertDialogTheme);
        builder.setItems(fOpt, (dialog, which) -> {

            // BROWSER
            if (which == 0) {

                String helpLanguage = "en";
                // Picks the help page language suffix from the device locale. Russian and
                // Ukrainian both map to ru, Spanish to es, Portuguese to pt, and any other
                // language keeps en.
                if (Locale.getDefault().getLanguage().equals("ru") || Locale.getDefault().getLanguage().equals("uk")) {
                    helpLanguage = "ru";
                } else if (Locale.getDefault().getLanguage().equals("es")) {
                    helpLanguage = "es";
                } else if (Locale.getDefault().getLanguage().equals("pt")) {
                    helpLanguage = "pt";
                }

                openUrl(AppConfig.baseUrl+
                        "/wiki/pomoshch-po-programme-ipweb-surf-android-"+
                        helpLanguage);

            }

            else if (which == 1) {
                openUrl(AppConfig.baseUrl + "/support.php");
            }

            else if (which == 2) {
                // Passes force true, so the tutorial runs even when the FAVOURITE flag is already
                // set.
                showTutorial(true);
            }

            dialog.dismiss();

        });
        builder.create().show();

    }

    // HTML DATA ACTIONS

    private void updateBalance() {
        // Shows whatever AppCore holds as the last balance, so it can be called both for the
        // cached path and right after a fresh value is stored.
        final String text = getString(R.string.balance)+"\n"
                +getString(R.string.txt_last_balance) + " " + AppCore.getLastBalance();
        runOnUiThread(() -> balanceView.setText(text));
    }

    private void loadBalance() {

        // When AppCore reports the data as recent, only the cached balance is shown. No request is
        // sent, so the letter count and the version check are not refreshed on this path.
        if (AppCore.isRecent()) {
            updateBalance();
        } else {
            // The callback runs off the UI thread, which is why every view update it triggers is
            // posted with runOnUiThread.
            SurfApi.loadAccount(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {}

                @Override
                public void onResponse(Call call, Response response) {

                    try {

                        // A missing, unsuccessful or bodyless response is closed when it exists
                        // and then passed to the empty onFailure. The view keeps its old text.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            if (response != null) response.close();
                            onFailure(null,null);
                            return;
                        }

                        String responseStr = response.body().string();

                        // The body must be a JSON object with account.balance, letters_count and
                        // current_version. A missing key or wrong type throws, and the catch below
                        // prints it, leaving later steps undone.
                        JsonObject jo = (JsonObject) new JsonParser().parse(responseStr);
                        AppCore.setLastBalance(jo.getAsJsonObject("account").get("balance").getAsString());
                        updateBalance();

                        //get letters count
                        int letters_count = jo.get("letters_count").getAsInt();
                        // Done after the balance is stored and shown, so a bad letters_count still
                        // leaves the new balance on screen.
                        setLettersCount(letters_count);

                        Log.v("BALANCE", jo.toString());

                        // check version
                        MainActivity.this.runOnUiThread(() -> checkVersion(jo.get("current_version").getAsString()));

                    } catch (Exception ex) {
                        // Any parse or access error is only printed. The screen keeps its previous
                        // values.
                        ex.printStackTrace();
                    }

                }
            }, AppCore.getServerHelper().buildEmptyClicksPayload()+";");
        }

    }

    // NETWORK

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current state each time instead of trusting the broadcast extras, then
            // shows the no-internet bar indefinitely or clears every bar.
            boolean netStatus = isNetworkAvailable();
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (netStatus){
                    snackProgressBarManager.dismissAll();
                } else {
                    snackProgressBarManager.show(snackProgressBar, SnackProgressBarManager.LENGTH_INDEFINITE);
                }
            }
        }
    }
    /**
     * Built in onCreate and paired with the receiver for registration in onResume and removal in
     * onPause.
     */
    private IntentFilter intentFilter;
    private ConnectivityReceiver connectivityReceiver;
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as available, so the bar is hidden during
        // connection setup.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    // LIFECYCLE

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Published before setContentView, so getInstance can return this screen before its views
        // are found.
        instance = this;
        SurfApi.buildEmptyClicksPayload();

        setContentView(R.layout.activity_main);
        // Created on the main thread in onCreate, so delayed tile actions run on the UI thread.
        handler = new Handler();

        // INIT
        surfingLayout = findViewById(R.id.surfingLayout);
        socialSurfingLayout = findViewById(R.id.socialSurfingLayout);
        mailboxLayout = findViewById(R.id.mailboxLayout);
        menuLayout = findViewById(R.id.menuLayout);
        moneyOutLayout = findViewById(R.id.moneyOutLayout);
        RelativeLayout settingsLayout = findViewById(R.id.settingsLayout);
        helpLayout = findViewById(R.id.helpLayout);
        RelativeLayout exitLayout = findViewById(R.id.exitLayout);
        lettersCountView = findViewById(R.id.letters_count);
        balanceView = findViewById(R.id.balance);
        // The letter count can come from the launching intent before any network data arrives. It
        // defaults to 0 when the extra is present but not an int.
        if (getIntent().hasExtra("extra_post_count")) setLettersCount(getIntent().getIntExtra("extra_post_count", 0));

        // LISTENERS
        surfingLayout.setOnClickListener(v -> {
            // Each tile uses the same pattern: start the shake animation right away, then run the
            // action 200 ms later on the handler so the animation is seen first.
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::openSurfing, 200);
        });

        socialSurfingLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::openSocialSurfing, 200);
        });

        mailboxLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::openMailbox, 200);
        });
        menuLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(() -> showMenu(v), 200);
        });
        moneyOutLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::openMoneyOut, 200);
        });
        settingsLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::openSettings, 200);
        });
        helpLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::showHelpMenu, 200);
        });
        exitLayout.setOnClickListener(v -> {
            Animation shake = AnimationUtils.loadAnimation(AppCore.getAppContext(), R.anim.shake);
            v.startAnimation(shake);
            handler.postDelayed(MainActivity.this::exit, 200);
        });

        // PREPARE LOADER
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.txt_please_wait));

        // HANDLE NOTIFICATION ACTIONS
        if (getIntent().hasExtra("NOTIFICATION")) {
            // The NOTIFICATION extra picks what to do on launch. Surfing types start their
            // screens, and the letter, helpdesk, news and open_url types all open the URL extra
            // the same way, only when it is present.
            String actionType = getIntent().getStringExtra("NOTIFICATION");
            if (actionType != null && actionType.equals("start_surfing")) {
                openSurfing();
            } else
            if (actionType != null && actionType.equals("start_social_surfing")) {
                openSocialSurfing();
            } else
            if (actionType != null && actionType.equals("read_letter")) {
                if (getIntent().hasExtra("URL")) {
                    String url = getIntent().getStringExtra("URL");
                    openUrl(url);
                }
            } else
            if (actionType != null && actionType.equals("answer_helpdesk")) {
                if (getIntent().hasExtra("URL")) {
                    String url = getIntent().getStringExtra("URL");
                    openUrl(url);
                }
            } else
            if (actionType != null && actionType.equals("news")) {
                if (getIntent().hasExtra("URL")) {
                    String url = getIntent().getStringExtra("URL");
                    openUrl(url);
                }
            } else
            if (actionType != null && actionType.equals("open_url")) {
                if (getIntent().hasExtra("URL")) {
                    String url = getIntent().getStringExtra("URL");
                    openUrl(url);
                }
            }
            // A separate if rather than part of the chain, but it still runs only for its own
            // action value. It hands the URL to an external viewer instead of openUrl.
            if (actionType != null && actionType.equals("open_url_in_browser")) {
                if (getIntent().hasExtra("URL")) {
                    String url = getIntent().getStringExtra("URL");
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
                }
            }
        }

        // SHOW TUTORIAL
        showTutorial(false);

        //token
        System.out.println(FirebaseInstanceId.getInstance().getToken());

        //check internet connection
        this.intentFilter = new IntentFilter();
        // Only the filter and receiver are prepared here. Registration waits for onResume, so
        // broadcasts arrive only while the screen is in front.
        this.intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.connectivityReceiver = new ConnectivityReceiver();

        // The bar and its manager must exist before the first onResume registers the receiver,
        // because onReceive uses both without null checks.
        View view = findViewById(R.id.root_view);
        snackProgressBar = new SnackProgressBar(SnackProgressBar.TYPE_NORMAL, getString(R.string.no_internet_error))
                .setSwipeToDismiss(true)
                .setAllowUserInput(true);
        // Anchored to root_view, so that id must exist in activity_main.
        snackProgressBarManager = new SnackProgressBarManager(view, null);
        snackProgressBarManager.setOverlayLayoutColor(R.color.overlayColor);
        snackProgressBarManager.setBackgroundColor(R.color.overlayBackgroundColor);
        snackProgressBarManager.setMessageTextColor(R.color.overlayTextColor);
        snackProgressBarManager.useRoundedCornerBackground(true);

    }

    private SnackProgressBarManager snackProgressBarManager;
    private SnackProgressBar snackProgressBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disables the manager when the screen is destroyed.
        snackProgressBarManager.disable();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the current activity in AppCore while the screen is in the background. onResume
        // sets it again.
        AppCore.getInstance().setCurrentActivity(null);
        // Must match the registerReceiver in onResume exactly once. Unregistering a receiver that
        // is not registered throws, so the two calls stay paired in these two callbacks.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance and letter count refresh after
        // surfing or browsing, subject to the recent check in AppCore.
        loadBalance();
        AppCore.getInstance().setCurrentActivity(this);
        // Registered after the views and bar are ready. The receiver then reacts to connectivity
        // changes until the next onPause.
        registerReceiver(connectivityReceiver, intentFilter);
    }

}
