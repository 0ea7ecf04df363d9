package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowResolverQuery.class)
public class MyContentsActivityTest {

    private static Intent nextPicker(Activity screen) {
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
        Files.write(clip.toPath(), new byte[1572864]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.behind_btn_mycontent).performClick();
        MyContentsActivity screen = Robolectric.buildActivity(MyContentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        pick(screen, "primary:clip.mp4").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clip.exists());

        pick(screen, "primary:clip.mp4").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(clip.exists());

        shadowOf(screen).receiveResult(nextPicker(screen), Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }
}
