/*
 * Covers the my-content screen. On newer APIs it opens the document picker and offers to delete
 * what was picked; on API 19 and below it lists SAYPEN_DOWNLOAD itself. ShadowResolverQuery is
 * installed for every test here. pick hands a document URI back as the picker's result and returns
 * the delete dialog, which must name the file and its size. The screen opens the picker again
 * after each choice until the picker is cancelled. The listing test forces SDK_INT to KITKAT and
 * restores it in finally.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResolverQuery.class)
public class MyContentsActivityTest {

    private static Intent nextPicker(Activity screen) {
        // Taking the intent removes it from the started-activity queue, so each call needs a new
        // picker start by the screen.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals("android.intent.action.OPEN_DOCUMENT", picker.getAction());
        return picker;
    }

    /** The document picker returns the document; the delete dialog shows its name and size. */
    private static AlertDialog pick(Activity screen, String documentId) {
        shadowOf(screen).receiveResult(nextPicker(screen), Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildDocumentUri("standin.documents", documentId)));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // pick is reused for both answers, so each call also proves the picker was opened again
        // after the previous choice.
        assertEquals("clip.mp4  (1.5MB)\n삭제하시겠습니까?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void pickedDocumentIsKeptOrDeletedUntilThePickerIsCancelled() throws Exception {
        Context app = TestHost.playPhone();
        app.getSharedPreferences("autologin_spf", Context.MODE_PRIVATE).edit()
                .putString("autologin_key_email", "test@example.com").commit();
        TestHost.playStorage();
        File clip = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // 1572864 bytes is 1.5 × 1024 × 1024, which the dialog shows as 1.5MB.
        Files.write(clip.toPath(), new byte[1572864]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.behind_btn_mycontent).performClick();
        MyContentsActivity screen = Robolectric.buildActivity(MyContentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The negative button keeps the file on disk.
        pick(screen, "primary:clip.mp4").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip.exists());

        pick(screen, "primary:clip.mp4").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(clip.exists());

        // A cancelled picker with no data finishes the screen.
        shadowOf(screen).receiveResult(nextPicker(screen), Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void grantingStorageWhileThePickerIsUsedAndASizelessDocumentKeepTheScreen() {
        TestHost.playStorage();
        // With the write permission denied, the screen requests it, and the picker intent follows
        // straight after in the queue, so neither waits for the other.
        shadowOf(TestHost.playPhone()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SAYPEN_DOWNLOAD/notes").mkdirs());
        MyContentsActivity screen = Robolectric.buildActivity(MyContentsActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
        Intent picker = nextPicker(screen);
        // The grant arrives while the picker is still out; the screen must still take the picker's
        // result afterwards.
        screen.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The stand-in reports no size for a folder.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildDocumentUri("standin.documents", "primary:SAYPEN_DOWNLOAD/notes")));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A document with no size shows 0.0MB, and the screen stays open.
        assertEquals("notes  (0.0MB)\n삭제하시겠습니까?", shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
    }

    /** The name views of the list's rows, as the list binds them. */
    private static List<TextView> rows(ListView list) {
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Binding each position with getView builds the rows without a layout pass; passing
            // null as the old view makes the adapter inflate a new one each time.
            rows.add(list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name));
        }
        return rows;
    }

    private static TextView row(ListView list, String name) {
        // get() throws if no row has that name, which fails the test.
        return rows(list).stream().filter(row -> row.getText().toString().equals(name)).findFirst().get();
    }

    private static List<String> names(ListView list) {
        // The names are sorted so the comparison does not depend on the adapter's order.
        return rows(list).stream().map(row -> row.getText().toString()).sorted().toList();
    }

    /** API 19 and below list SAYPEN_DOWNLOAD in the screen itself. */
    @Test
    public void listDeletesAFolderWithSubfoldersAndOpensNestedFolders() throws Exception {
        TestHost.playPhone();
        File root = new File(Environment.getExternalStorageDirectory(), "SAYPEN_DOWNLOAD");
        for (String file : new String[]{"a/b/c.txt", "d/e/f.txt"}) {
            assertTrue(new File(root, file).getParentFile().mkdirs());
            Files.write(new File(root, file).toPath(), new byte[10]);
        }
        Files.write(new File(root, "z.txt").toPath(), new byte[10]);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set through reflection so the screen takes its API 19 branch; the finally
        // block puts the real value back for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            MyContentsActivity screen = Robolectric.buildActivity(MyContentsActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.filelistView);
            // A long click asks to delete folder d, which holds a subfolder; confirming must
            // remove the whole tree.
            row(list, "d").performLongClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(new File(root, "d").exists());
            String[] left = root.list();
            Arrays.sort(left);
            // After the delete, the list must match the folder's remaining entries, here a and
            // z.txt, both sides sorted.
            assertEquals(Arrays.asList(left), names(list));

            // Clicking a and then b descends two levels, leaving only c.txt in the list.
            row(list, "a").performClick();
            row(list, "b").performClick();
            assertEquals(List.of("c.txt"), names(list));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
