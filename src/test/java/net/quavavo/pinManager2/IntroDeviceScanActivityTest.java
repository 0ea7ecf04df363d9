/*
 * Tests the start-up path from splash to scan. PassActivity waits three seconds on the main looper
 * before opening IntroDeviceScanActivity. That screen scans for Bluetooth LE devices, lists only
 * the ones it accepts and hands a picked device's name and address to MainActivity. The Bluetooth
 * helpers and the shared pause, resume, stop and back-key checks come from DeviceScanActivityTest,
 * so both scan screens are held to the same behaviour. The scan controller is kept in a field so
 * the After method can take it through pause, stop and destroy.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroDeviceScanActivityTest {

    private ActivityController<IntroDeviceScanActivity> scan;

    @After
    public void stopScanThread() {
        // The field stays null in tests that never build the scan screen through it, such as the
        // splash back test and the no-Bluetooth test.
        if (scan != null) {
            scan.pause().stop().destroy();
        }
    }

    @Test
    public void splashOpensTheScanAfterThreeSecondsAndAPickedPenStartsTheMainScreen() {
        Application app = TestHost.playPhone();
        BluetoothAdapter adapter = DeviceScanActivityTest.playBluetooth(app);
        PassActivity splash = Robolectric.buildActivity(PassActivity.class).setup().get();
        // Idling 2900 ms and then 100 ms brackets the delay: nothing has started just before three
        // seconds, and the scan screen is started once 3000 ms have passed.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(IntroDeviceScanActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        scan = Robolectric.buildActivity(IntroDeviceScanActivity.class, opened).setup();
        BluetoothAdapter.LeScanCallback callback = DeviceScanActivityTest.waitForScan(adapter);
        // Of the two devices reported, only the one named RAINBOW is expected in the list; the
        // Watch is left out.
        callback.onLeScan(DeviceScanActivityTest.device("00:11:22:33:44:05", "Watch"), -50, new byte[0]);
        callback.onLeScan(DeviceScanActivityTest.device("00:11:22:33:44:06", "RAINBOW"), -65, new byte[0]);
        ListView list = scan.get().findViewById(R.id.new_devices);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        // The row shows the signal strength exactly as passed to onLeScan, here -65.
        assertEquals("Rssi = -65", DeviceScanActivityTest.rowText(list, 0, R.id.rssi));

        // Clicking row 0 must start MainActivity with the device's name and address as extras and
        // must finish the scan screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent main = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("RAINBOW", main.getStringExtra("DEVICE_NAME"));
        assertEquals("00:11:22:33:44:06", main.getStringExtra("DEVICE_ADDRESS"));
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void pauseResumeStopAndBackKeepTheScanScreenRight() throws InterruptedException {
        BluetoothAdapter adapter = DeviceScanActivityTest.playBluetooth(TestHost.playPhone());
        scan = Robolectric.buildActivity(IntroDeviceScanActivity.class).setup();
        DeviceScanActivityTest.pauseAndResumeScansAgain(scan, adapter);
        DeviceScanActivityTest.stopAndScanAgainMidPass(scan.get(), adapter);
        DeviceScanActivityTest.backKeyAsksBeforeLeaving(scan.get());
    }

    @Test
    public void backDuringTheSplashOpensNoScan() {
        TestHost.playPhone();
        ActivityController<PassActivity> splash = Robolectric.buildActivity(PassActivity.class).setup();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Pressing back after one second and then destroying the splash must keep the pending open
        // from starting anything, even after 3000 ms more, 4000 ms in all.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void withoutBluetoothTheScanScreensCloseQuietly() {
        DeviceScanActivityTest.playBluetooth(TestHost.playPhone());
        // With Bluetooth unsupported, create alone is enough for both scan screens to finish, so
        // only destroy follows for each.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<IntroDeviceScanActivity> intro = Robolectric.buildActivity(IntroDeviceScanActivity.class).create();
        assertTrue(intro.get().isFinishing());
        intro.destroy();
        ActivityController<DeviceScanActivity> other = Robolectric.buildActivity(DeviceScanActivity.class).create();
        assertTrue(other.get().isFinishing());
        other.destroy();
    }
}
