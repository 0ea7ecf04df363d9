/*
 * Tests the password check that guards the personal info screen, which is reached from the main
 * screen's drawer info button once an auto-login email is stored. setUp writes the email before
 * MainActivity is built, clicks the info entry, and builds PassCheckActivity from the intent that
 * click started. Each test types a password through submit and then waits, through
 * TestHost.waitUntil, for the activity to finish or for a failure dialog to show. tearDown stops
 * the server that setUp started.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PassCheckActivityTest {

    private PassCheckActivity check;

    @Before
    public void setUp() throws Exception {
        Context app = TestHost.playPhone();
        TestHost.startServer();
        // commit writes synchronously, so the email is already stored when MainActivity reads its
        // preferences during setup.
        app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                .putString("autologin_key_email", "second@example.com").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup before the drawer button is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.behind_btn_info).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Guards that the info entry leads to the password check, because the same intent is then
        // used to build the activity under test.
        assertEquals(PassCheckActivity.class.getName(), intent.getComponent().getClassName());
        check = Robolectric.buildActivity(PassCheckActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * Sets the text and clicks on the test thread, so any server answer arrives later and each
     * caller has to wait for its effect.
     */
    private void submit(String password) {
        ((EditText) check.findViewById(R.id.passcheck_pass_edit)).setText(password);
        check.findViewById(R.id.passcheck_submit_btn).performClick();
    }

    @Test
    public void rightPasswordOpensMyInfoWithTheUsersNameAndEmailAndBackCloses() {
        submit("secret99");
        // A finishing activity marks success; the intent it started next carries the user data to
        // InfoModifyActivity.
        TestHost.waitUntil(check::isFinishing);
        Intent intent = shadowOf(check).getNextStartedActivity();
        InfoModifyActivity info = Robolectric.buildActivity(InfoModifyActivity.class, intent).setup().get();
        assertEquals("Kim Minji", ((TextView) info.findViewById(R.id.myinfo_name_text)).getText().toString());
        assertEquals("second@example.com", ((TextView) info.findViewById(R.id.myinfo_email_text)).getText().toString());

        info.findViewById(R.id.myinfo_back_btn).performClick();
        assertTrue(info.isFinishing());
        // Builds a second activity from the same intent because the first is already finishing, so
        // the close button gets tested separately from the back button.
        InfoModifyActivity again = Robolectric.buildActivity(InfoModifyActivity.class, intent).setup().get();
        again.findViewById(R.id.myinfo_close_btn).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void emptyPasswordAsksForItAndAWrongOneShowsTheFailureDialog() {
        submit("");
        // An empty password is stopped before any dialog, with the toast asking for the password
        // and no dialog shown at all.
        ShadowLooper.idleMainLooper();
        assertEquals("비밀번호를 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        submit("pass1234");
        // A wrong password is expected to show a dialog that contains the failure layout's OK
        // button, while the check screen stays open.
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.passfailepop_btn_ok) != null;
        });
        assertFalse(check.isFinishing());
    }

    @Test
    public void anErrorPageAFailedStatusOrNoServerShowsTheFailureDialog() throws Exception {
        // Three failures on one activity: an HTML page with status 200, then status 500, then no
        // server. Each adds exactly one shown dialog, so the counts are 1, 2 and 3.
        TestHost.answer(200, "<html>Service unavailable</html>");
        submit("secret99");
        TestHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 1);

        TestHost.answer(500, "Internal error");
        submit("secret99");
        TestHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);

        TestHost.stopServer();
        submit("secret99");
        TestHost.waitUntil(() -> ShadowDialog.getShownDialogs().size() == 3);
        assertFalse(check.isFinishing());
    }

    @Test
    public void aWrongPasswordAnsweredAfterBackShowsNoDialog() {
        // The check runs at the tap; its answer waits in the main looper while back is pressed.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        submit("pass1234");
        check.findViewById(R.id.passcheck_back_btn).performClick();
        // Idling after back delivers the wrong-password answer to an activity that is already
        // finishing, and no dialog may appear then.
        ShadowLooper.idleMainLooper();
        assertTrue(check.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
