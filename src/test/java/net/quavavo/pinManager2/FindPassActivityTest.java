/*
 * Drives the find-password screen against a local server that is started before each test and
 * stopped after it. Each outcome is read from the latest dialog, the latest toast and whether the
 * screen is finishing. A known address brings up a dialog whose OK closes the screen. An empty
 * field shows a toast and opens no dialog. An unknown address, a closed server or an unusable
 * reply each end in the same check-again toast, and the screen stays open.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPassActivityTest {

    private FindPassActivity find;
    private EditText email;

    @Before
    public void setUp() throws Exception {
        TestHost.playPhone();
        TestHost.startServer();
        // setup() takes the activity through create, start and resume, so the email field and the
        // submit button exist before any test touches them.
        find = Robolectric.buildActivity(FindPassActivity.class).setup().get();
        email = find.findViewById(R.id.findpass_email_edit);
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void knownEmailShowsTheSentDialogWhoseOkClosesTheScreen() {
        email.setText("second@example.com");
        find.findViewById(R.id.findpass_submit_btn).performClick();
        // The reply arrives after performClick returns, so the test waits for a showing dialog
        // that carries the OK button instead of checking at once.
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.findpasspop_btn_ok) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.findpasspop_btn_ok).performClick();
        // Idling the main looper runs the work queued by the OK click before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(find.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothingAndAnUnknownEmailAsksToCheckAgain() {
        find.findViewById(R.id.findpass_submit_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("이메일 주소를 입력해주세요", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that the empty field stopped the request before anything was
        // sent.
        assertNull(ShadowDialog.getLatestDialog());

        email.setText("nobody@example.com");
        find.findViewById(R.id.findpass_submit_btn).performClick();
        TestHost.waitUntil(() -> "다시 확인해주세요".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(find.isFinishing());
    }

    /** A dropped connection, an error status, a reply without braces and one without "error". */
    @Test
    public void aFailedRequestAsksToCheckAgainAndSubmitWorksAgain() throws Exception {
        email.setText("test@example.com");
        // With the server stopped, the first submit meets a dropped connection; TestHost.answer
        // then supplies each canned status and body in turn.
        TestHost.stopServer();
        submitAndSeeCheckAgain();
        // Each pair is a status and a body: 500 with a JSON body, 200 with plain text, and 200
        // with an empty object.
        for (String[] r : new String[][]{{"500", "{\"error\":\"false\"}"}, {"200", "Service unavailable"}, {"200", "{}"}}) {
            TestHost.answer(Integer.parseInt(r[0]), r[1]);
            submitAndSeeCheckAgain();
        }
    }

    private void submitAndSeeCheckAgain() {
        // Resetting toasts first means the wait can only pass on a toast raised by this submit,
        // not one left over from the previous round.
        ShadowToast.reset();
        find.findViewById(R.id.findpass_submit_btn).performClick();
        TestHost.waitUntil(() -> "다시 확인해주세요".equals(ShadowToast.getTextOfLatestToast()));
    }
}
