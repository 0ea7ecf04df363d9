/*
 * Drives the main screen with pen codes through PenStandIn and checks what each code shows. open
 * launches IntroActivity, builds MainActivity from the intent that IntroActivity starts, attaches
 * a PenStandIn, and waits until MainActivity.mConnected is set; an email passed in is stored as
 * auto-login first. tap sends a code and blocks until a given condition holds, because pages
 * change only after the server reply. visible, text and toast supply those conditions. setUp
 * registers two sound files, and tearDown destroys the activity and stops the server.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.PenStandIn;

@RunWith(RobolectricTestRunner.class)
public class PenCodeTest {
    /**
     * Prefix of the media URLs; the registered sounds and the asserted video, page and sound paths
     * are all built from it.
     */
    private static final String FILES = "https://downloads.example/files/";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private PenStandIn pen;

    @Before
    public void setUp() throws Exception {
        // A fresh app process: the support library's singleton would still hold the receivers of
        // MainActivities that earlier tests left running.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        TestHost.startServer();
        // MediaInfo(1000, 0) means 1000 ms long with 0 ms preparation delay, so preparing either
        // sound completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "sound1.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "sound2.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Takes the activity through pause, stop and destroy so it does not outlive the test;
            // controller stays null if a test failed before open.
            controller.pause().stop().destroy();
        }
        TestHost.stopServer();
    }

    /** Launches the app through IntroActivity (which copies the database), the pen connected. */
    private void open(String autoLoginEmail) {
        Context app = TestHost.playPhone();
        if (autoLoginEmail != null) {
            app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                    .putString("autologin_key_email", autoLoginEmail).commit();
        }
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        main = controller.get();
        pen = new PenStandIn(main);
        // Codes are sent only after the static connection flag is set.
        TestHost.waitUntil(() -> MainActivity.mConnected);
    }

    private void tap(String code, BooleanSupplier shown) {
        pen.tap(code);
        // Returns only once the condition holds, so each following assertion sees the page the
        // code produced.
        TestHost.waitUntil(shown);
    }

    private boolean visible(int id) {
        // isShown is false when the view or any ancestor is hidden, so a visible view on a hidden
        // page does not count.
        return main.findViewById(id).isShown();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static BooleanSupplier toast(String text) {
        // Checks only the latest toast, so if that toast already had the same text before the tap,
        // the condition passes at once.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutLoginTheVolumeCodeWorksAndABookCodeOnlyAsksForLogin() {
        open(null);
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starts at 7 so the volume code is seen to raise STREAM_MUSIC by exactly one step, to 8.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        tap("63530", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 8);

        // Without login a book code only shows the toast asking to log in first; the loading
        // animation stays hidden and the title stays empty.
        tap("64300", toast("먼저 로그인을 해주세요."));
        assertEquals(View.GONE, main.findViewById(R.id.loading_ani).getVisibility());
        assertEquals("", text(R.id.book_title));

        // Disconnecting must clear the static mConnected flag.
        pen.disconnect();
        TestHost.waitUntil(() -> !MainActivity.mConnected);
    }

    @Test
    public void aFreeBookShowsItsPageHomeReturnsToDefaultThenAContentCodeFindsNoBook() {
        open("test@example.com");
        // The thumbnail appearing marks the book page as loaded.
        tap("64300", () -> visible(R.id.thumnail_img));
        assertEquals("Free Book One", text(R.id.book_title));
        assertEquals("Quavavo Press", text(R.id.book_publisher));
        assertTrue(visible(R.id.contentcodepage));

        tap("63548", () -> visible(R.id.center_logoimg));

        // After home no book is chosen, so a content code shows bookfaile_img and hides the
        // default logo.
        tap("00001", () -> visible(R.id.bookfaile_img));
        assertEquals(View.GONE, main.findViewById(R.id.center_logoimg).getVisibility());
    }

    @Test
    public void contentCodesOfTheChosenBookShowTheirPages() {
        open("test@example.com");
        tap("64300", () -> visible(R.id.thumnail_img));

        // Each content code shows its own kind of page and hides the previous one: video is hidden
        // after the web page, and the web view after the sound.
        tap("00001", () -> visible(R.id.content_videoview));
        assertEquals(FILES + "clip.mp4", shadowOf((VideoView) main.findViewById(R.id.content_videoview)).getVideoPath());

        tap("00003", () -> visible(R.id.content_webview));
        assertEquals(FILES + "page_00003.html", shadowOf((WebView) main.findViewById(R.id.content_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, main.findViewById(R.id.content_videoview).getVisibility());

        // "004" is padded to "00004": audio1 with image1
        tap("004", () -> visible(R.id.sound_img));
        assertEquals(View.GONE, main.findViewById(R.id.content_webview).getVisibility());
        assertEquals(DataSource.toDataSource(FILES + "sound1.wav"), shadowOf(MainActivity._player).getDataSource());

        ImageView result = main.findViewById(R.id.content_result);
        // 00002 shows an animated result image and hides the book code page, with the player still
        // prepared.
        tap("00002", () -> result.getDrawable() instanceof AnimationDrawable && visible(R.id.content_result));
        assertEquals(View.GONE, main.findViewById(R.id.bookcodepage).getVisibility());
        assertTrue(shadowOf(MainActivity._player).isPrepared());

        // 00009 shows saygo_img03 in the result view while the content code page stays shown.
        tap("00009", () -> shadowOf(result.getDrawable()).getCreatedFromResId() == R.drawable.saygo_img03);
        assertTrue(visible(R.id.contentcodepage));
    }

    @Test
    public void boughtBooksFollowThePurchaseRecordAndUnlistedBooksAreNotReleased() {
        open("test@example.com");
        // Codes 64301 to 64305 each expect a different purchase outcome: the book opens, expired,
        // not bought, or not released, which also leaves bookfaile_img shown.
        tap("64301", () -> "Bought Book One".equals(text(R.id.book_title)));
        tap("64302", toast("컨텐츠 유효기간이 만료되었습니다"));
        tap("64303", toast("컨텐츠를 구매해주세요"));
        tap("64305", toast("아직 출시되지 않은 책입니다."));
        assertTrue(visible(R.id.bookfaile_img));
    }

    @Test
    public void contentSoundIsPreparedWithoutHoldingTheScreenThenPlays() {
        open("test@example.com");
        tap("64300", () -> visible(R.id.thumnail_img));
        // Re-registers sound1 with a 2000 ms preparation delay for this test only.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "sound1.wav"), new ShadowMediaPlayer.MediaInfo(1000, 2000));
        long before = SystemClock.uptimeMillis();
        tap("00004", () -> visible(R.id.sound_img));
        // Less uptime than the 2000 ms delay has passed, so the sound image showed before
        // preparation finished.
        assertTrue(SystemClock.uptimeMillis() - before < 2000);
        // Advancing the main looper by 2 s lets preparation end and playback start.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(MainActivity._player.isPlaying());
    }

    @Test
    public void anErrorPageAFieldLessReplyOrAFailedStatusClosesTheLoadingAndReportsIt() throws Exception {
        open("test@example.com");
        // Each entry is a status and a body: an HTML page with 200, a JSON reply with only a
        // result field, and a 500.
        String[][] replies = {{"200", "<html>Service unavailable</html>"}, {"200", "{\"result\":\"true\"}"}, {"500", "Internal error"}};
        for (int i = 0; i < replies.length; i++) {
            TestHost.answer(Integer.parseInt(replies[i][0]), replies[i][1]);
            // Expects exactly one more toast per tap; the count is held in a local final so the
            // lambda can read it.
            int shown = ShadowToast.shownToastCount() + 1;
            tap("64300", () -> ShadowToast.shownToastCount() == shown);
            assertEquals("통신에러가 발생하였습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, main.findViewById(R.id.loading_ani).getVisibility());
        }
    }
}
