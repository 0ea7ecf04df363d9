/*
 * Checks the free-book list screen against a copy of the bundled list database, placed where the
 * app opens it. The first test fills the temporary login preferences. It expects the header to
 * show the email in parentheses and the name, and one row pairing two book images. The second test
 * marks one more book as free in the copied file and expects a second row whose right-hand button
 * has no image. image reads back which drawable resource a row's button was created from.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResourceNames.class)
public class FreeListActivityTest {

    /** The database as IntroActivity leaves it in the app's databases folder. */
    private static File installDatabase(Context app) throws Exception {
        File db = app.getDatabasePath("inapplist.sqlite");
        // mkdirs creates the databases folder, which may not exist yet; REPLACE_EXISTING lets a
        // copy from an earlier test be overwritten.
        db.getParentFile().mkdirs();
        Files.copy(new File("src/main/assets/inapplist.sqlite").toPath(), db.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return db;
    }

    private static int image(ListView list, int row, int button) {
        ImageButton image = list.getChildAt(row).findViewById(button);
        // A button without a drawable yields 0, which no asserted resource id equals, so an empty
        // slot fails the equality check instead of throwing.
        return image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheFreeBooksTwoToARowWithTheLoggedInUser() throws Exception {
        Context app = TestHost.playPhone();
        installDatabase(app);
        app.getSharedPreferences("templogin_spf", Context.MODE_PRIVATE).edit()
                .putString("templogin_key_email", "test@example.com")
                .putString("templogin_key_name", "Hong Gildong").commit();
        FreeListActivity free = Robolectric.buildActivity(FreeListActivity.class).setup().get();

        assertEquals("(test@example.com)", ((TextView) free.findViewById(R.id.free_email_text)).getText().toString());
        assertEquals("Hong Gildong", ((TextView) free.findViewById(R.id.free_name_text)).getText().toString());
        ListView list = free.findViewById(R.id.free_listview);
        // populateItems lays out the adapter's rows so that getChildAt can return them.
        shadowOf(list).populateItems();
        // Two free books fill one row, so the count is 1 row, not 2 books.
        assertEquals(1, list.getCount());
        assertEquals(R.drawable.free_64300, image(list, 0, R.id.free_list_btn1));
        assertEquals(R.drawable.free_64310, image(list, 0, R.id.free_list_btn2));
    }

    @Test
    public void anOddCountLeavesTheLastRowsSecondButtonEmpty() throws Exception {
        Context app = TestHost.playPhone();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(installDatabase(app).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        ContentValues free = new ContentValues();
        // Setting buy to "0" on 64301 adds a third free book, so the list needs two rows and the
        // second holds only 64301.
        free.put("buy", "0");
        db.update("list", free, "server_id = ?", new String[] {"64301"});
        // The handle is closed before the screen is built, so the update is written before the
        // activity opens the same file.
        db.close();
        FreeListActivity screen = Robolectric.buildActivity(FreeListActivity.class).setup().get();

        ListView list = screen.findViewById(R.id.free_listview);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals(R.drawable.free_64301, image(list, 1, R.id.free_list_btn1));
        assertNull(((ImageButton) list.getChildAt(1).findViewById(R.id.free_list_btn2)).getDrawable());
    }
}
