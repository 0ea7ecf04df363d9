/*
 * Shows that MainActivity's drawer menu depends on the stored auto-login email. With none stored,
 * login and join are visible and logout and my-content are gone. Once the email is written to the
 * auto-login preferences, a newly built MainActivity hides login, shows logout and puts that email
 * in the drawer header.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void drawerShowsTheLoggedOutMenuThenTheAutoLoginEmail() {
        Context app = TestHost.playPhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets work posted during setup run before any visibility is read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.findViewById(R.id.behind_btn_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.behind_btn_join).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.behind_btn_logout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.behind_btn_mycontent).getVisibility());

        // commit writes synchronously, so the next MainActivity can read the email when it starts.
        app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                .putString("autologin_key_email", "test@example.com").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, main.findViewById(R.id.behind_btn_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.behind_btn_logout).getVisibility());
        assertEquals("test@example.com", ((TextView) main.findViewById(R.id.behind_email)).getText().toString());
    }
}
