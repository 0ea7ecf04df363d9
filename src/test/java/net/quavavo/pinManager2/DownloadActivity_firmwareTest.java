/*
 * Robolectric tests of the firmware download screen, run with the ShadowFreeSpace and
 * ShadowResolverQuery shadows. The screen is opened from MainActivity's downFirm button. A tap on
 * the page's .upd link opens the firmware dialog, and the folder picker's result decides where the
 * file goes. Before each test, TestHost's downloads are prepared and a SAYPEN folder is made on
 * external storage; after each test the server is stopped.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFreeSpace.class, ShadowResolverQuery.class})
public class DownloadActivity_firmwareTest {
    private static final String FIRMWARE = "https://downloads.example/files/saypen_v101.upd";

    private File drive;

    @Before
    public void setUp() throws Exception {
        TestHost.playDownloads();
        // The picked tree names primary:SAYPEN, and the finished file is read back from this
        // folder.
        drive = new File(Environment.getExternalStorageDirectory(), "SAYPEN");
        drive.mkdir();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    // The intent started by the button click builds the screen, which must load the firmware list
    // page right away.
    private DownloadActivity_firmware openScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.behind_btn_downFirm).performClick();
        DownloadActivity_firmware screen = Robolectric.buildActivity(DownloadActivity_firmware.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(R.id.firmWebview);
        assertEquals("https://downloads.example/pin/fw_list.php", shadowOf(page).getLastLoadedUrl());
        return screen;
    }

    /** A finger lifted over the firmware link on the list page. */
    private static void touchLink(DownloadActivity_firmware screen) {
        WebView page = screen.findViewById(R.id.firmWebview);
        // An anchor hit result carrying the firmware URL, plus an ACTION_UP at (10, 10), is how
        // the screen sees a tap on the link. Idling then runs whatever the touch posted.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, FIRMWARE));
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
    }

    private static Intent nextPicker(Activity screen) {
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        return picker;
    }

    // This follows the full path: link tap, firmware dialog, its fok button, the document-tree
    // picker answered with SAYPEN, then the completion dialog. The saved file must match the
    // server's copy byte for byte.
    @Test
    public void updLinkDownloadsTheFirmwareIntoThePickedFolder() throws Exception {
        DownloadActivity_firmware screen = openScreen();
        touchLink(screen);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TFunction.firmwareDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_fok).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(nextPicker(screen), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("standin.documents", "primary:SAYPEN")));
        TestHost.waitUntil(() -> {
            // Each poll advances the main looper by one second, so delayed messages such as the
            // completion dialog get delivered while the test waits.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ShadowDialog.getLatestDialog() instanceof TFunction.downCompleteDialog;
        });
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/saypen_v101.upd").toPath()),
                Files.readAllBytes(new File(drive, "saypen_v101.upd").toPath()));
    }

    @Test
    public void todayButtonSkipsTheDialogOnTheNextTouch() {
        DownloadActivity_firmware screen = openScreen();
        touchLink(screen);
        // After the fday button is pressed and the picker is cancelled, a second tap shows no new
        // dialog and goes straight to a new picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_fday).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(screen).receiveResult(nextPicker(screen), Activity.RESULT_CANCELED, null);

        Dialog before = ShadowDialog.getLatestDialog();
        touchLink(screen);
        assertSame(before, ShadowDialog.getLatestDialog());
        nextPicker(screen);
    }
}
