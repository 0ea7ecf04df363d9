package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        TestHost.playPhone();
    }

    @After
    public void tearDown() {
        TestHost.stopServer();
    }

    private static VersionInfo openChecked() {
        VersionInfo version = Robolectric.buildActivity(VersionInfo.class).setup().get();
        View update = version.findViewById(R.id.btn_ver03);
        TestHost.waitUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals("V1.0.0", ((TextView) version.findViewById(R.id.tv_ver01)).getText().toString());
        return version;
    }

    @Test
    public void newerStoreVersionOffersTheStorePage() throws Exception {
        TestHost.startServer();
        VersionInfo version = openChecked();
        assertEquals("V1.0.1", ((TextView) version.findViewById(R.id.tv_ver02)).getText().toString());
        View update = version.findViewById(R.id.btn_ver03);
        assertEquals(R.drawable.ver2, shadowOf(update.getBackground()).getCreatedFromResId());

        update.performClick();
        Intent store = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("play.google.com", store.getData().getHost());
        assertEquals(version.getPackageName(), store.getData().getQueryParameter("id"));
    }

    @Test
    public void sameStoreVersionSaysTheAppIsCurrent() throws Exception {
        File data = tmp.newFolder("server");
        for (File f : new File("stubs/server").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath());
            }
        }
        Files.writeString(new File(data, "store_version.txt").toPath(), "1.0.0\n");
        TestHost.startServer(data);
        VersionInfo version = openChecked();
        assertEquals("V1.0.0", ((TextView) version.findViewById(R.id.tv_ver02)).getText().toString());
        View update = version.findViewById(R.id.btn_ver03);
        assertEquals(R.drawable.ver1, shadowOf(update.getBackground()).getCreatedFromResId());

        update.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(version).getNextStartedActivity());
        assertEquals("최신 버전 입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableStorePageOffersNoUpdate() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        VersionInfo version = Robolectric.buildActivity(VersionInfo.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) version.findViewById(R.id.tv_ver02)).getText().toString());
        assertEquals(View.GONE, version.findViewById(R.id.btn_ver03).getVisibility());
    }
}
