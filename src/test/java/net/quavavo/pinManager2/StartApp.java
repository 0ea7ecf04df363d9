/*
 * Runs the app from its launcher intent and prints what it shows: the launched activity, the
 * MainActivity it starts, the visible drawer entries, the login email and the current page. Wifi
 * is turned on, every media source reports 1000 ms with no delay, and -Demail seeds auto-login.
 * With -Dpen, each comma-separated code is tapped in turn, then the page, the book and any new
 * toast are printed, and finally the pen disconnects. Instead of fixed waits, settle idles until
 * the main looper and AsyncTask's pool are quiet.
 */
package net.quavavo.pinManager2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import standin.PenStandIn;

/**
 * The README's start command: runs the app in its host, Robolectric, with the server stand-in, and
 * taps the pen codes given as -Dpen=... through the pen stand-in. -Demail=... is a stored
 * auto-login. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Drawer buttons in printed order; only the VISIBLE ones are listed, so the output shows which
     * entries the login state leaves.
     */
    private static final int[] DRAWER = {R.id.behind_btn_login, R.id.behind_btn_logout, R.id.behind_btn_join,
            R.id.behind_btn_inapp, R.id.behind_btn_info, R.id.behind_btn_mycontent, R.id.behind_btn_downPin,
            R.id.behind_btn_downFirm, R.id.behind_btn_menual, R.id.behind_btn_versioninfo, R.id.behind_btn_qna};

    @Test
    public void start() throws Exception {
        TestHost.startServer();
        try {
            Application app = TestHost.playPhone();
            ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
            TestHost.playWifi(true);
            // The provider answers for every data source, so any URL a code plays can be prepared.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            String login = System.getProperty("email", "");
            if (!login.isEmpty()) {
                app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                        .putString("autologin_key_email", login).commit();
            }

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The MainActivity intent is taken from whatever the launch activity started next,
            // with no fixed class assumed.
            Activity launcher = start(launch);
            System.out.println("launched " + launcher.getLocalClassName() + ", finishing: " + launcher.isFinishing());
            MainActivity main = (MainActivity) start(shadowOf(launcher).getNextStartedActivity());
            System.out.println("it started " + main.getLocalClassName());
            List<String> entries = new ArrayList<>();
            for (int id : DRAWER) {
                Button entry = main.findViewById(id);
                if (entry.getVisibility() == View.VISIBLE) {
                    entries.add(entry.getText().toString());
                }
            }
            TextView email = main.findViewById(R.id.behind_email);
            System.out.println("  drawer: " + String.join(", ", entries));
            System.out.println("  login email: " + (email.getVisibility() == View.VISIBLE ? email.getText() : "(none)"));
            show(main);

            String pen = System.getProperty("pen", "");
            if (!pen.isEmpty()) {
                PenStandIn penStandIn = new PenStandIn(main);
                settle();
                System.out.println("pen connected: " + MainActivity.mConnected);
                // Codes are trimmed, so "64300, 00001" works the same as "64300,00001".
                for (String code : pen.split(",")) {
                    // Counts toasts before the tap so that only a toast raised by this tap is
                    // printed.
                    int toasts = ShadowToast.shownToastCount();
                    penStandIn.tap(code.trim());
                    settle();
                    System.out.println("pen taps " + code.trim());
                    show(main);
                    if (ShadowToast.shownToastCount() > toasts) {
                        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                    }
                }
                penStandIn.disconnect();
                settle();
                System.out.println("pen gone, connected: " + MainActivity.mConnected);
            }
        } finally {
            // Stops the server even when launching or tapping throws.
            TestHost.stopServer();
        }
    }

    private static Activity start(Intent intent) throws Exception {
        // Resolves the class named in the intent, so this works for any activity the launch leads
        // to.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper until it and the background tasks are quiet. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Caps settling at 15 s; after that the loop ends without an error, even if work is still
        // running.
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // quiet counts consecutive checks with no active pool task and an idle looper, and any
            // busy check resets it. For example, idle, idle, busy needs three more idle checks
            // before returning.
            quiet = tasks.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    private static void show(MainActivity main) {
        System.out.println("  page: " + page(main));
        String title = ((TextView) main.findViewById(R.id.book_title)).getText().toString();
        if (!title.isEmpty()) {
            System.out.println("  book: " + title + " / " + ((TextView) main.findViewById(R.id.book_publisher)).getText());
        }
    }

    /**
     * Tests pages in a fixed order and returns the first one shown, so the sound image wins over
     * the default logo. "?" is returned when nothing matches.
     */
    private static String page(MainActivity main) {
        ImageView result = main.findViewById(R.id.content_result);
        if (main.findViewById(R.id.content_videoview).isShown()) {
            return "video " + shadowOf((VideoView) main.findViewById(R.id.content_videoview)).getVideoPath();
        } else if (main.findViewById(R.id.content_webview).isShown()) {
            return "web " + shadowOf((WebView) main.findViewById(R.id.content_webview)).getLastLoadedUrl();
        } else if (main.findViewById(R.id.bookfaile_img).isShown()) {
            return "book not found";
        } else if (main.findViewById(R.id.sound_img).isShown()) {
            return "sound with image";
        } else if (main.findViewById(R.id.center_logoimg).isShown()) {
            return "default";
        } else if (result.isShown() && result.getDrawable() instanceof AnimationDrawable) {
            return "sound";
        } else if (result.isShown() && shadowOf(result.getDrawable()).getCreatedFromResId() == R.drawable.saygo_img03) {
            return "content not found";
        }
        // "book" when only the content code page is shown.
        return main.findViewById(R.id.contentcodepage).isShown() ? "book" : "?";
    }
}
