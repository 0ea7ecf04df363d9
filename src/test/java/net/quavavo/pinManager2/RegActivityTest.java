/*
 * Tests RegActivity's registration against the server that TestHost starts in setUp and stops in
 * tearDown. register builds a fresh activity, fills in email, password and name, and submits.
 * Success is the activity finishing with RESULT_OK; failure is a toast while the activity stays
 * open. The first test then logs in with the new account, so the registration has to reach the
 * same record that login reads.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.playPhone();
        TestHost.startServer();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    /**
     * Each call builds a new activity; a test that retries on the same screen clicks submit again
     * itself instead of calling this.
     */
    private static RegActivity register(String email, String pass, String name) {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.inforeg_email_edit)).setText(email);
        ((EditText) reg.findViewById(R.id.inforeg_pass_edit)).setText(pass);
        ((EditText) reg.findViewById(R.id.inforeg_name_edit)).setText(name);
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        return reg;
    }

    @Test
    public void newUserIsRegisteredAndCanLogIn() {
        RegActivity reg = register("new@example.com", "newpass1", "Park Jisu");
        TestHost.waitUntil(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_edit)).setText("new@example.com");
        ((EditText) login.findViewById(R.id.login_pass_edit)).setText("newpass1");
        login.findViewById(R.id.login_login_btn).performClick();
        TestHost.waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Login returns the name given at registration as the user_name extra.
        assertEquals("Park Jisu", shadowOf(login).getResultIntent().getStringExtra("user_name"));
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheFailureToastAndStays() {
        // Uses an email that the test treats as already registered, with a different password and
        // name.
        RegActivity reg = register("test@example.com", "other", "Someone");
        // Exactly one toast, since none was shown before this submit.
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void anErrorPageAFailedStatusOrNoServerShowsTheFailureToastAndStays() throws Exception {
        TestHost.answer(200, "<html>Service unavailable</html>");
        RegActivity reg = register("new@example.com", "newpass1", "Park Jisu");
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 1);

        // A 500 status must fail even though the body is JSON.
        TestHost.answer(500, "{\"error\":\"false\"}");
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 2);

        // With the server stopped, a third submit on the same screen must also fail and add a
        // third toast.
        TestHost.stopServer();
        reg.findViewById(R.id.inforeg_submit_btn).performClick();
        TestHost.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        assertFalse(reg.isFinishing());
    }
}
