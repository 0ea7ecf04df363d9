/*
 * Checks that consenting on PerInfoActivity starts JoinActivity and finishes the consent screen.
 * It also checks that JoinActivity shows a custom action bar, loads the registration page into its
 * WebView, and finishes from either of the bar's two buttons.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerInfoActivityTest {

    @Test
    public void consentOpensTheRegistrationPageWhoseBackAndCloseFinishIt() {
        TestHost.playPhone();
        PerInfoActivity consent = Robolectric.buildActivity(PerInfoActivity.class).setup().get();
        consent.findViewById(R.id.perinfo_check).performClick();
        Intent opened = shadowOf(consent).getNextStartedActivity();
        assertEquals(JoinActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(consent.isFinishing());

        JoinActivity join = Robolectric.buildActivity(JoinActivity.class, opened).setup().get();
        ActionBar bar = join.getActionBar();
        assertTrue(bar.isShowing());
        // Masks the display options so only the custom-view flag is compared, whatever other flags
        // are set.
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        assertEquals("https://pin.manager.example/saypin/user_regist.php",
                shadowOf((WebView) join.findViewById(R.id.join_webview)).getLastLoadedUrl());
        // The back button lives in the action bar's custom view, not in the content layout.
        View back = bar.getCustomView().findViewById(R.id.join_back_btn);
        back.performClick();
        assertTrue(join.isFinishing());

        // Builds a fresh JoinActivity from the same intent because the first is finishing, so the
        // close button is tested on its own.
        join = Robolectric.buildActivity(JoinActivity.class, opened).setup().get();
        join.getActionBar().getCustomView().findViewById(R.id.join_close_btn).performClick();
        assertTrue(join.isFinishing());
    }
}
