/*
 * Exercises login against a local server that is started before each test and stopped after it.
 * The main test goes from the drawer's login button to LoginActivity and hands its result back to
 * MainActivity by hand. It then checks that auto-login and the saved email outlast a new
 * MainActivity and a new LoginActivity, until logout clears the auto-login key. Other tests cover
 * a wrong password, auto-login turned off, a silent server that must not block the click, and a
 * reply that is not JSON.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The application from playPhone, kept so the auto-login preferences can be read after logout.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = TestHost.playPhone();
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    @Test
    public void loginFromTheDrawerStaysThroughARestartUntilLogout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.behind_btn_login).performClick();
        // MainActivity starts LoginActivity for a result; this same request intent is later passed
        // to receiveResult so MainActivity can match the reply to it.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((CheckBox) login.findViewById(R.id.login_idsave_check)).setChecked(true);
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("pass1234");
        login.findViewById(R.id.login_login_btn).performClick();
        // The login reply arrives after the click returns, so the test waits until LoginActivity
        // finishes before reading its result.
        TestHost.waitUntil(login::isFinishing);
        Intent result = shadowOf(login).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("test@example.com", result.getStringExtra("user_email"));
        assertEquals("Hong Gildong", result.getStringExtra("user_name"));
        // auto_login is true although this test never ticks that box, so it starts out checked;
        // the auto-login-off test unticks it explicitly.
        assertTrue(result.getBooleanExtra("auto_login", false));

        // Delivers LoginActivity's result to MainActivity through receiveResult, matched to the
        // original request intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        // The drawer is read only once the logout button shows, since its update need not be
        // finished when receiveResult returns.
        TestHost.waitUntil(() -> main.findViewById(R.id.behind_btn_logout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.behind_btn_login).getVisibility());
        assertEquals("test@example.com", ((TextView) main.findViewById(R.id.behind_email)).getText().toString());
        assertEquals("Hong Gildong", ((TextView) main.findViewById(R.id.behind_name)).getText().toString());

        // A fresh MainActivity that never received a result must still show the logged-in drawer,
        // which can only come from what the first login stored.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHost.waitUntil(() -> restarted.findViewById(R.id.behind_btn_logout).getVisibility() == View.VISIBLE);
        assertEquals("test@example.com", ((TextView) restarted.findViewById(R.id.behind_email)).getText().toString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("test@example.com", ((EditText) again.findViewById(R.id.login_email_edit)).getText().toString());

        // Logout asks first; its positive button confirms, after which the login button returns
        // and the auto-login email key is removed.
        restarted.findViewById(R.id.behind_btn_logout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitUntil(() -> restarted.findViewById(R.id.behind_btn_login).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, restarted.findViewById(R.id.behind_btn_logout).getVisibility());
        assertFalse(app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).contains("autologin_key_email"));
    }

    @Test
    public void wrongPasswordShowsTheFailureDialogAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("test@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("wrong");
        login.findViewById(R.id.login_login_btn).performClick();
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.passfailepop_btn_ok) != null;
        });
        // A failed login leaves LoginActivity open so the user can try again.
        assertFalse(login.isFinishing());
    }

    @Test
    public void withoutAutoLoginARestartIsLoggedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.behind_btn_login).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        ((CheckBox) login.findViewById(R.id.login_auto_check)).setChecked(false);
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("second@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("secret99");
        login.findViewById(R.id.login_login_btn).performClick();
        TestHost.waitUntil(login::isFinishing);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        TestHost.waitUntil(() -> main.findViewById(R.id.behind_btn_logout).getVisibility() == View.VISIBLE);

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With auto-login unticked, a new MainActivity shows the logged-out drawer even though the
        // first one showed the logout button.
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.behind_btn_login).getVisibility());
        assertEquals(View.GONE, restarted.findViewById(R.id.behind_btn_logout).getVisibility());
    }

    @Test
    public void submitReturnsAtOnceWithTheSpinnerWhileTheServerIsSilent() throws Exception {
        // The server from setUp is stopped first, and answerNothingFor(3000) then keeps the
        // request unanswered for 3000 ms.
        TestHost.stopServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestHost.answerNothingFor(3000);
        long start = System.currentTimeMillis();
        login.findViewById(R.id.login_login_btn).performClick();
        // The click must return in under 1500 ms, half of the 3000 ms of silence, which only holds
        // if the request does not run on the clicking thread.
        assertTrue(System.currentTimeMillis() - start < 1500);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Waiting for the spinner to close ends the test only after the request has finished.
        TestHost.waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void aReplyWithoutBracesShowsTheFailureDialog() throws Exception {
        // A status of 200 is not enough on its own: a plain-text body must still end in the
        // failure dialog.
        TestHost.answer(200, "Service unavailable");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_login_btn).performClick();
        TestHost.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.passfailepop_btn_ok) != null;
        });
    }
}
