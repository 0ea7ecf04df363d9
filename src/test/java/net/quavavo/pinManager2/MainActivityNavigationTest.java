/*
 * Checks MainActivity's back-key exit dialog and its drawer menu. The back test sends the key and
 * expects a dialog whose cancel keeps the screen and whose OK finishes it. The drawer test opens
 * the drawer from its icon, then uses assertOpens to click each menu entry and compare the next
 * started activity's class name. The entries shown only when logged in are tried on a second
 * MainActivity, built after an auto-login email is stored.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    /**
     * getNextStartedActivity also takes the intent off Robolectric's queue, so each call sees only
     * the intent started by its own click.
     */
    private static void assertOpens(MainActivity main, int button, Class<?> screen) {
        main.findViewById(button).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeyAsksBeforeLeaving() {
        TestHost.playPhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        // The first round sends a full press, down then up; the second sends only the down event
        // and still expects the dialog, so the dialog opens on key down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        assertFalse(main.isFinishing());
        // Cancel must close the dialog and leave MainActivity running.
        end.findViewById(R.id.pop_btn_cancel).performClick();
        assertFalse(end.isShowing());
        assertFalse(main.isFinishing());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        end = ShadowDialog.getLatestDialog();
        assertTrue(end.isShowing());
        end.findViewById(R.id.pop_btn_ok).performClick();
        assertFalse(end.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerIconOpensTheMenuAndEachEntryOpensItsScreen() {
        Context app = TestHost.playPhone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        main.findViewById(R.id.draw_icon).performClick();
        // The drawer slides in as the screen draws: draw one frame after the slide's time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        ShadowLooper.idleMainLooper();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Join and login are checked while logged out, because the logged-in drawer hides the
        // login button.
        assertOpens(main, R.id.behind_btn_join, PerInfoActivity.class);
        assertOpens(main, R.id.behind_btn_login, LoginActivity.class);

        // Storing an auto-login email and building a new MainActivity brings up the logged-in
        // entries, such as my-content, for the remaining checks.
        app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                .putString("autologin_key_email", "test@example.com").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertOpens(main, R.id.behind_btn_mycontent, MyContentsActivity.class);
        assertOpens(main, R.id.behind_btn_info, PassCheckActivity.class);
        assertOpens(main, R.id.behind_btn_downPin, DownloadActivity_pinfile.class);
        assertOpens(main, R.id.behind_btn_downFirm, DownloadActivity_firmware.class);
        assertOpens(main, R.id.behind_btn_menual, Menual.class);
        assertOpens(main, R.id.behind_btn_versioninfo, VersionInfo.class);
        assertOpens(main, R.id.behind_btn_qna, Qna.class);
    }
}
