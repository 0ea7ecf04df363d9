/*
 * Robolectric tests of the pin-file download screen, from selection to saved files. The page's
 * JavaScript bridge hands over a title and links, the pinfile dialog's OK asks for a folder, and
 * the BOOK tree from the picker receives the files, which are compared with the server's copies.
 * Edge cases are a selection without a title, a target blocked by a directory, an empty selection,
 * no network, too little free space, an already complete file and a partial one. setUp gives each
 * test an empty BOOK folder.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFreeSpace.class, ShadowResolverQuery.class})
public class DownloadActivity_pinfileTest {
    private static final String FILES = "https://downloads.example/files/";
    private static final String TITLE = "Free Book One";

    private File book;

    @Before
    public void setUp() throws Exception {
        TestHost.playDownloads();
        book = new File(Environment.getExternalStorageDirectory(), "BOOK");
        book.mkdir();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /** Opens the screen from the main drawer; the WebView starts the list page it was given. */
    private DownloadActivity_pinfile openScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.behind_btn_downPin).performClick();
        DownloadActivity_pinfile screen = Robolectric.buildActivity(DownloadActivity_pinfile.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = screen.findViewById(R.id.pinWebview);
        assertEquals("https://pin.vendor.example/pinlist/logo_list.php", shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView records loads without running the page, so the client's
        // onPageStarted is fired by hand before any script call.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        return screen;
    }

    /** The page's script hands over the title and the checked links; then the pinfile dialog's OK. */
    private void download(DownloadActivity_pinfile screen, String... links) {
        // select leaves the pinfile dialog showing; download also taps its pok button.
        select(screen, links);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_pok).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Calls alert on the object registered under the name android, as the page's script would,
    // passing the given strings as the array.
    private void select(DownloadActivity_pinfile screen, String... links) {
        WebView page = screen.findViewById(R.id.pinWebview);
        ((DownloadActivity_pinfile.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("android"))
                .alert(links);
        ShadowLooper.idleMainLooper();
    }

    /** The folder picker returns the BOOK folder's tree. */
    private void pickBook(Activity screen) {
        // Takes the activity started for a result, checks that it asks for a document tree, and
        // answers it with the BOOK tree.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("standin.documents", "primary:BOOK")));
    }

    /** The app confirms the completion 10 s after the last byte. */
    private static void waitForCompletion() {
        // Polls from the test thread and advances the main looper 1 s per poll, so the 10 s delay
        // passes in steps.
        TestHost.waitUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return ShadowDialog.getLatestDialog() instanceof TFunction.downCompleteDialog;
        });
    }

    private void assertSaved(String name) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files", name).toPath()),
                Files.readAllBytes(new File(book, name).toPath()));
    }

    @Test
    public void selectedPinFilesDownloadIntoThePickedFolder() throws Exception {
        DownloadActivity_pinfile screen = openScreen();
        // The title comes first, then two links. Both files land in BOOK and nothing else does, so
        // the title is not written as a file.
        download(screen, TITLE, FILES + "64300_bk.pin", FILES + "64300_list.txt");
        pickBook(screen);
        waitForCompletion();
        assertSaved("64300_bk.pin");
        assertSaved("64300_list.txt");
        assertEquals(2, book.list().length);
    }

    @Test
    public void aSelectionWithoutTitleSavesItsFirstPinFile() throws Exception {
        DownloadActivity_pinfile screen = openScreen();
        // With no title, the first array entry is a link, and both files must still be saved.
        download(screen, FILES + "64300_bk.pin", FILES + "64300_list.txt");
        pickBook(screen);
        waitForCompletion();
        assertSaved("64300_bk.pin");
        assertSaved("64300_list.txt");
    }

    @Test
    public void aTargetThatCannotBeOpenedIsReportedAsAnError() {
        // A directory with the target's name keeps the file from being opened for writing, which
        // must end in the error dialog.
        new File(book, "64300_bk.pin").mkdir();
        DownloadActivity_pinfile screen = openScreen();
        download(screen, TITLE, FILES + "64300_bk.pin");
        pickBook(screen);
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TFunction.errorDialog);
    }

    @Test
    public void emptySelectionNoNetworkOrTooLittleSpaceDownloadNothing() {
        DownloadActivity_pinfile screen = openScreen();
        // An empty array gives the toast for an empty selection.
        select(screen);
        assertEquals("선택하신 컨텐츠가 없습니다.", ShadowToast.getTextOfLatestToast());

        // After playWifi(false), OK gives the network toast and starts no picker.
        TestHost.playWifi(false);
        download(screen, TITLE, FILES + "64300_bk.pin");
        assertEquals("네트워크에 연결되어있지 않습니다.\n네트워크 상태를 확인해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        TestHost.playWifi(true);
        // With ShadowFreeSpace reporting 50 free bytes, the download ends in the alert whose title
        // is checked below, and BOOK stays empty.
        ShadowFreeSpace.freeBytes = 50;
        download(screen, TITLE, FILES + "64300_bk.pin");
        pickBook(screen);
        TestHost.waitUntil(() -> "용량 부족".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals(0, book.list().length);
    }

    @Test
    public void completeFileIsReportedAndPartFileIsResumedWhole() throws Exception {
        // Before the screen opens, BOOK holds the whole pin file and only the first 40 bytes of
        // the list file.
        byte[] list = Files.readAllBytes(new File("stubs/server/files/64300_list.txt").toPath());
        Files.copy(new File("stubs/server/files/64300_bk.pin").toPath(), new File(book, "64300_bk.pin").toPath());
        Files.write(new File(book, "64300_list.txt").toPath(), Arrays.copyOf(list, 40));
        DownloadActivity_pinfile screen = openScreen();

        // The complete file gets only a toast and stays byte-identical. The partial file raises
        // the download dialog, whose dok button continues it, and the result must equal the whole
        // server file.
        download(screen, TITLE, FILES + "64300_bk.pin");
        pickBook(screen);
        TestHost.waitUntil(() -> "이미 존재하는 파일입니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertSaved("64300_bk.pin");

        download(screen, TITLE, FILES + "64300_list.txt");
        pickBook(screen);
        TestHost.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TFunction.downloadDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_dok).performClick();
        waitForCompletion();
        assertSaved("64300_list.txt");
    }
}
