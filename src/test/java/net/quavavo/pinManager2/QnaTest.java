/*
 * Checks that Qna loads the contact page into its WebView on start and that both its back and
 * close buttons finish it.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QnaTest {

    @Test
    public void loadsTheContactPageAndBackAndCloseFinish() {
        TestHost.playPhone();
        Qna qna = Robolectric.buildActivity(Qna.class).setup().get();
        assertEquals("https://portal.example/app/user_contact.php",
                shadowOf((WebView) qna.findViewById(R.id.qna_webview)).getLastLoadedUrl());
        qna.findViewById(R.id.qna_back_btn).performClick();
        assertTrue(qna.isFinishing());

        // Rebuilt because the previous instance is already finishing.
        qna = Robolectric.buildActivity(Qna.class).setup().get();
        qna.findViewById(R.id.qna_close_btn).performClick();
        assertTrue(qna.isFinishing());
    }
}
