/*
 * Follows the app's launch path. It resolves the launcher intent from the package manager and
 * builds whatever activity that intent names. It expects that activity to be IntroActivity,
 * already finishing, having started MainActivity. MainActivity is then built from that intent, and
 * its db field is queried to show that the list database is in place with row 64301 marked bought.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void theLauncherIntentStartsIntroWhichCopiesTheDatabaseAndOpensMain() throws Exception {
        Context app = TestHost.playPhone();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(intro instanceof IntroActivity);
        assertTrue(intro.isFinishing());

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        Cursor cursor = main.db.rawQuery("select buy from list where server_id = ?", new String[]{"64301"});
        assertTrue(cursor.moveToFirst());
        assertEquals("1", cursor.getString(0));
        cursor.close();
        // Runs the rest of MainActivity's lifecycle so its teardown code runs before the test
        // ends.
        controller.pause().stop().destroy();
    }
}
