/*
 * Robolectric tests of the app's small dialogs and dialog-like screens. They cover the OTG screen
 * started by a USB detach broadcast, the OTG dialog's window token, and the battery screen started
 * once during a download. They also cover the download alert's hide-for-a-day rule, kept in the
 * prefTime preferences. Screens are built through Robolectric, and started activities or the
 * latest dialog are read from shadows.
 */
package net.quavavo.pinManager2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Idles the main looper first, so broadcasts and posted work have run. It then returns the
     * next activity the application started, or null if there is none.
     */
    private static Intent nextStarted(Application app) {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void usbDriveDetachedOpensTheOtgScreenWhoseOkClosesIt() {
        Application app = TestHost.playPhone();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // Clears whatever MainActivity started during setup, so only starts caused by the
        // broadcasts below are seen.
        shadowOf(app).clearNextStartedActivities();

        // An attach broadcast must start nothing; only the detach broadcast opens otg_Dialog.
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        assertNull(nextStarted(app));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        Intent opened = nextStarted(app);
        assertEquals(otg_Dialog.class.getName(), opened.getComponent().getClassName());

        otg_Dialog otg = Robolectric.buildActivity(otg_Dialog.class, opened).setup().get();
        otg.findViewById(R.id.pop_btn_ook).performClick();
        assertTrue(otg.isFinishing());
    }

    @Test
    public void otgDialogShowsOnTheActivityWindow() {
        TestHost.playPhone();
        DownloadActivity_pinfile screen = Robolectric.buildActivity(DownloadActivity_pinfile.class).setup().get();
        // showOtgDialog is called directly. The dialog's window must hold the same token as the
        // activity's window, which ties the dialog to that activity.
        screen.showOtgDialog();
        assertNotNull(screen.otgDialog.getWindow().getAttributes().token);
        assertSame(screen.getWindow().getAttributes().token, screen.otgDialog.getWindow().getAttributes().token);
        // Its OK dismisses the dialog rather than finishing the activity.
        screen.otgDialog.findViewById(R.id.pop_btn_ook).performClick();
        assertFalse(screen.otgDialog.isShowing());
    }

    @Test
    public void lowBatteryDuringADownloadOpensTheBatteryScreenOnce() {
        Application app = TestHost.playPhone(100);
        Robolectric.buildActivity(MainActivity.class).setup();
        DownloadActivity_pinfile screen = Robolectric.buildActivity(DownloadActivity_pinfile.class).setup().get();
        // A download is started through the page's script bridge: onPageStarted on the WebView
        // client, then alert with a title and two file names, then the pinfile dialog's OK.
        WebView page = screen.findViewById(R.id.pinWebview);
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        ((DownloadActivity_pinfile.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("android"))
                .alert(new String[] {"Book", "64300bk.pin", "64300.txt"});
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_btn_pok).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();

        // After earlier starts are cleared, playPhone(40) must open battery_Dialog. A following
        // playPhone(39) must open nothing more, so the screen opens once and not on every change.
        TestHost.playPhone(40);
        Intent opened = nextStarted(app);
        assertEquals(battery_Dialog.class.getName(), opened.getComponent().getClassName());
        TestHost.playPhone(39);
        assertNull(nextStarted(app));

        battery_Dialog battery = Robolectric.buildActivity(battery_Dialog.class, opened).setup().get();
        battery.findViewById(R.id.pop_btn_batteryok).performClick();
        assertTrue(battery.isFinishing());
    }

    @Test
    public void downloadAlertShowsUntilTodayIsPressedThenHidesFor24Hours() {
        Application app = TestHost.playPhone();
        DownloadActivity_pinfile pinfile = Robolectric.buildActivity(DownloadActivity_pinfile.class).setup().get();
        // The pinfile alert shows on open, and its aok button only closes it.
        assertTrue(pinfile.alertDialog.isShowing());
        pinfile.alertDialog.findViewById(R.id.pop_btn_aok).performClick();
        assertFalse(pinfile.alertDialog.isShowing());

        DownloadActivity_firmware firmware = Robolectric.buildActivity(DownloadActivity_firmware.class).setup().get();
        assertTrue(firmware.alertDialog.isShowing());
        long before = System.currentTimeMillis();
        // The firmware alert's aday button stores, under time_alert in prefTime, a moment 24 h
        // after the click. For example, a click at t ms stores about t + 86,400,000, which is
        // checked between before + day - 1000 and after + day.
        firmware.alertDialog.findViewById(R.id.pop_btn_aday).performClick();
        long after = System.currentTimeMillis();
        assertFalse(firmware.alertDialog.isShowing());
        SharedPreferences times = app.getSharedPreferences("prefTime", Context.MODE_PRIVATE);
        long hiddenUntil = times.getLong("time_alert", 0);
        long day = 24 * 60 * 60 * 1000L;
        assertTrue(hiddenUntil > before + day - 1000 && hiddenUntil <= after + day);
        // While time_alert lies ahead, checkAlertTime returns false for each of the arguments 0, 1
        // and 2.
        assertFalse(firmware.checkAlertTime(0));
        assertFalse(firmware.checkAlertTime(1));
        assertFalse(firmware.checkAlertTime(2));

        // The hide time is shared: a new pinfile screen opened after the firmware screen's aday
        // click shows no alert.
        pinfile = Robolectric.buildActivity(DownloadActivity_pinfile.class).setup().get();
        assertFalse(pinfile.alertDialog.isShowing());

        // Moving time_alert to one ms in the past lets the next screen show the alert again.
        times.edit().putLong("time_alert", System.currentTimeMillis() - 1).commit();  // a day later
        pinfile = Robolectric.buildActivity(DownloadActivity_pinfile.class).setup().get();
        assertTrue(pinfile.alertDialog.isShowing());
    }
}
