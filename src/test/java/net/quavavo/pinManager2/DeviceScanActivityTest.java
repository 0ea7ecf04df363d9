/*
 * Robolectric tests of the Bluetooth LE scan screen, DeviceScanActivity. Helpers switch on the
 * shadow adapter, build fake devices and wait for the screen to register its scan callback. The
 * tests then feed scan results through that callback by hand and check the listed rows, the
 * returned result, the buttons and the back dialog. Every test stores its screen in the shared
 * controller, so the @After hook can run that screen down before the next test starts.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    private ActivityController<DeviceScanActivity> scan;

    @After
    public void stopScanThread() {
        // The screen runs down in lifecycle order. Pause is the step the helpers below show
        // clearing the adapter's LE callbacks.
        if (scan != null) {
            scan.pause().stop().destroy();
        }
    }

    /** The phone's Bluetooth LE, switched on. */
    static BluetoothAdapter playBluetooth(Application app) {
        // The returned adapter is the default one, so tests read its shadow's LE callbacks to see
        // whether the screen is scanning at a given moment.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Each call makes a fresh device instance. Passing an address already used stands for a repeat
     * advertisement, which is how the first test checks that duplicates are dropped.
     */
    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Waits for the screen's scan thread to start its first LE scan (about 4 s in). */
    static BluetoothAdapter.LeScanCallback waitForScan(BluetoothAdapter adapter) {
        // Registration happens off the main thread after setup returns, so this polls. The
        // returned callback is what the tests call by hand to report devices.
        TestHost.waitUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
        return shadowOf(adapter).getSingleLeScanCallback();
    }

    /**
     * The row argument is a child index, so this reads only rows already laid out, after
     * populateItems or an idle of the main looper.
     */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A pen listed before a pause leaves the shown list with it, and scanning starts again on resume. */
    static void pauseAndResumeScansAgain(ActivityController<? extends Activity> scan, BluetoothAdapter adapter) {
        // After one advertisement is fed, the main looper is idled so the list lays out its row
        // before getChildCount counts it.
        waitForScan(adapter).onLeScan(device("00:11:22:33:44:01", "RAINBOW"), -60, new byte[0]);
        ListView list = scan.get().findViewById(R.id.new_devices);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());

        // Pausing must unregister the scan at once; the check runs right away, with no wait.
        scan.pause();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Idling after resume lets the list lay itself out again. The last waitForScan passes only
        // once a callback is registered again.
        scan.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getChildCount());
        waitForScan(adapter);
    }

    /**
     * Stop and scan again while the thread sleeps in its pass keeps it scanning; stop while the next
     * pass waits to start leaves the radio off.
     */
    static void stopAndScanAgainMidPass(Activity screen, BluetoothAdapter adapter) throws InterruptedException {
        waitForScan(adapter);
        // The scan toggle uses the btn_cancel id. Its label flips between the cancel and scan
        // strings, as scanButtonTogglesItsLabelAndExitCancels checks.
        Button scanButton = screen.findViewById(R.id.btn_cancel);
        scanButton.performClick();
        scanButton.performClick();
        waitForScan(adapter);

        // This waits for the gap between passes, when no callback is registered, then clicks stop.
        // The 3 s sleep gives the thread time in which a new pass would register a callback, and
        // none may appear.
        TestHost.waitUntil(() -> shadowOf(adapter).getLeScanCallbacks().isEmpty());
        scanButton.performClick();
        Thread.sleep(3000);
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    /** Back opens the exit dialog and the screen stays until the user confirms. */
    static void backKeyAsksBeforeLeaving(Activity screen) {
        // A full down-and-up pair of back events is dispatched. The first round is answered with
        // the dialog's cancel button, which must leave the screen open.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_cancel).performClick();
        assertFalse(screen.isFinishing());

        // The second round confirms with the dialog's OK, and only then is the screen finishing.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_ok).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Four advertisements are fed: a repeat of the first pen, plus a Headset device. The list ends
     * with two rows in first-seen order, so the repeat is dropped and the Headset left out. Each
     * row shows the name, the address and "Rssi = " followed by the signal value.
     */
    @Test
    public void bluetoothIconListsEachPenOnceAndReturnsThePickedOne() {
        Application app = TestHost.playPhone();
        BluetoothAdapter adapter = playBluetooth(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bt_icon).performClick();
        // Clicking bt_icon on the main screen must start DeviceScanActivity. The captured intent
        // then builds the scan screen, as the app would.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceScanActivity.class.getName(), opened.getComponent().getClassName());

        scan = Robolectric.buildActivity(DeviceScanActivity.class, opened).setup();
        BluetoothAdapter.LeScanCallback callback = waitForScan(adapter);
        callback.onLeScan(device("00:11:22:33:44:01", "RAINBOW"), -60, new byte[0]);
        callback.onLeScan(device("00:11:22:33:44:02", "Headset"), -40, new byte[0]);
        callback.onLeScan(device("00:11:22:33:44:03", "BLUECON"), -70, new byte[0]);
        callback.onLeScan(device("00:11:22:33:44:01", "RAINBOW"), -60, new byte[0]);

        ListView list = scan.get().findViewById(R.id.new_devices);
        shadowOf(list).populateItems();
        assertEquals(2, list.getCount());
        assertEquals("RAINBOW", rowText(list, 0, R.id.name));
        assertEquals("00:11:22:33:44:01", rowText(list, 0, R.id.address));
        assertEquals("Rssi = -60", rowText(list, 0, R.id.rssi));
        assertEquals("BLUECON", rowText(list, 1, R.id.name));
        assertEquals("Rssi = -70", rowText(list, 1, R.id.rssi));

        // Clicking row 1 picks the second pen. The screen finishes with RESULT_OK and returns that
        // pen's name and address in the DEVICE_NAME and DEVICE_ADDRESS extras.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        assertEquals("BLUECON", shadowOf(scan.get()).getResultIntent().getStringExtra("DEVICE_NAME"));
        assertEquals("00:11:22:33:44:03", shadowOf(scan.get()).getResultIntent().getStringExtra("DEVICE_ADDRESS"));
    }

    /**
     * An address saved under penaddress_key in the penaddress preferences makes the screen choose
     * that pen by itself. Other pens are only listed, while the saved pen finishes the screen with
     * its name and address, with no item click.
     */
    @Test
    public void savedPenIsChosenAsSoonAsItIsSeen() {
        Application app = TestHost.playPhone();
        BluetoothAdapter adapter = playBluetooth(app);
        app.getSharedPreferences("penaddress", Context.MODE_PRIVATE).edit()
                .putString("penaddress_key", "00:11:22:33:44:03").commit();
        scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        BluetoothAdapter.LeScanCallback callback = waitForScan(adapter);

        callback.onLeScan(device("00:11:22:33:44:01", "RAINBOW"), -60, new byte[0]);
        // These checks run right after onLeScan with no looper idle, so the listing and the
        // finishing must both take effect within the callback call.
        assertFalse(scan.get().isFinishing());
        assertEquals(1, ((ListView) scan.get().findViewById(R.id.new_devices)).getCount());

        callback.onLeScan(device("00:11:22:33:44:03", "BLUECON"), -70, new byte[0]);
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan.get()).getResultCode());
        assertEquals("00:11:22:33:44:03", shadowOf(scan.get()).getResultIntent().getStringExtra("DEVICE_ADDRESS"));
        assertEquals("BLUECON", shadowOf(scan.get()).getResultIntent().getStringExtra("DEVICE_NAME"));
    }

    /**
     * The toggle starts with the cancel string, shows the scan string after one click and the
     * cancel string after a second click. Each label is read after idling the main looper. Exit
     * finishes the screen with RESULT_CANCELED.
     */
    @Test
    public void scanButtonTogglesItsLabelAndExitCancels() {
        Application app = TestHost.playPhone();
        playBluetooth(app);
        scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Button scanButton = scan.get().findViewById(R.id.btn_cancel);
        assertEquals(app.getString(R.string.cancel), scanButton.getText().toString());

        scanButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.scan), scanButton.getText().toString());
        scanButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.cancel), scanButton.getText().toString());

        View exit = scan.get().findViewById(R.id.btn_exit);
        exit.performClick();
        assertTrue(scan.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan.get()).getResultCode());
    }

    @Test
    public void pauseResumeStopAndBackKeepTheScanScreenRight() throws InterruptedException {
        BluetoothAdapter adapter = playBluetooth(TestHost.playPhone());
        scan = Robolectric.buildActivity(DeviceScanActivity.class).setup();
        // pauseAndResumeScansAgain ends with a scan registered, which is the state
        // stopAndScanAgainMidPass's first waitForScan expects. The back check then runs on the
        // same screen.
        pauseAndResumeScansAgain(scan, adapter);
        stopAndScanAgainMidPass(scan.get(), adapter);
        backKeyAsksBeforeLeaving(scan.get());
    }
}
