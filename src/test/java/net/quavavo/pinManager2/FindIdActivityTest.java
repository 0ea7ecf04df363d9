/*
 * Robolectric tests of the find-ID screen, run against TestHost's server. submit fills in the name
 * and the two phone parts, focuses the last field and clicks submit. Each test then waits for the
 * result view or the failure dialog. They cover email masking, a submit that returns at once with
 * a progress dialog, and failures from a dropped connection, an error status or a body without
 * braces. A TemporaryFolder lets one test run the server on a copied data set.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FindIdActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestHost.playPhone();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * Builds a fresh screen on every call. Focus goes to the last phone field before the click, as
     * it would after typing in it.
     */
    private static FindIdActivity submit(String name, String mid, String last) {
        FindIdActivity find = Robolectric.buildActivity(FindIdActivity.class).setup().get();
        ((EditText) find.findViewById(R.id.findid_name_edit)).setText(name);
        ((EditText) find.findViewById(R.id.findid_midcall_edit)).setText(mid);
        EditText lastEdit = find.findViewById(R.id.findid_lastcall_edit);
        lastEdit.setText(last);
        shadowOf(find).setCurrentFocus(lastEdit);
        find.findViewById(R.id.findid_submit_btn).performClick();
        return find;
    }

    @Test
    public void knownNameAndPhoneShowTheMaskedEmailAndAnUnknownPairTheFailureDialog() throws Exception {
        TestHost.startServer();
        // A matching name and phone hide the main view and show the result view with the masked
        // email. A wrong middle part shows the failure dialog, which is recognised by its
        // idfailepop_btn_ok button.
        FindIdActivity find = submit("Hong Gildong", "1234", "5678");
        View result = find.findViewById(R.id.findid_resultview);
        TestHost.waitUntil(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find.findViewById(R.id.findid_mainview).getVisibility());
        assertEquals("t***@example.com", ((TextView) find.findViewById(R.id.findid_result_email)).getText().toString());

        submit("Hong Gildong", "9999", "5678");
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.idfailepop_btn_ok) != null;
        });
    }

    @Test
    public void aLocalPartOfThreeCharactersOrFewerIsMaskedWhole() throws Exception {
        // Only plain files are copied from stubs/server, then one user whose local part is ab is
        // appended. The expected text shows the two letters replaced whole by three stars.
        File data = tmp.newFolder("server");
        for (File f : new File("stubs/server").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        Files.writeString(new File(data, "users.txt").toPath(), "ab@example.com|pw|Lee Ab|01055556666\n",
                StandardOpenOption.APPEND);
        TestHost.startServer(data);
        FindIdActivity find = submit("Lee Ab", "5555", "6666");
        View result = find.findViewById(R.id.findid_resultview);
        TestHost.waitUntil(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("***@example.com", ((TextView) find.findViewById(R.id.findid_result_email)).getText().toString());
    }

    @Test
    public void submitReturnsAtOnceWithTheSpinnerWhileTheServerIsSilent() throws Exception {
        TestHost.stopServer();
        FindIdActivity find = Robolectric.buildActivity(FindIdActivity.class).setup().get();
        // With the server stopped and left silent for 3 s, the click must return in under 1.5 s
        // while a ProgressDialog shows, and that dialog must close later.
        TestHost.answerNothingFor(3000);
        long start = System.currentTimeMillis();
        find.findViewById(R.id.findid_submit_btn).performClick();
        assertTrue(System.currentTimeMillis() - start < 1500);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        TestHost.waitUntil(() -> !progress.isShowing());
    }

    /** A dropped connection, an error status and a reply without braces. */
    @Test
    public void aFailedLookupShowsTheFailureDialogAndSubmitWorksAgain() throws Exception {
        TestHost.stopServer();
        submitAndSeeFailure();
        // Three cases run in turn: no server, a 500 status with an email body, and a 200 status
        // with plain text. Each must show the failure dialog, and its OK is pressed before the
        // next submit, showing that submit still works.
        for (String[] r : new String[][]{{"500", "{\"email\":\"test@example.com\"}"}, {"200", "Service unavailable"}}) {
            TestHost.answer(Integer.parseInt(r[0]), r[1]);
            submitAndSeeFailure();
        }
    }

    private static void submitAndSeeFailure() {
        submit("Hong Gildong", "1234", "5678");
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.idfailepop_btn_ok) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.idfailepop_btn_ok).performClick();
    }
}
