/*
 * Shared Activity base holding device and storage helpers plus a set of full-screen popup dialogs.
 * It checks network reachability, creates the download folder tree on external storage, reads the
 * battery level, lists mounted storage, and keeps per-popup "hide for 24 hours" expiry times in
 * SharedPreferences. Battery and USB broadcast receivers are registered on this activity by
 * batteryReceiver() and otgReceiver(); they launch separate dialog activities through
 * PendingIntents. A battery popup launches only after flagBatteryValue(true) arms the static
 * flagBattery, and show() disarms it again. The 24-hour rule pairs saveAlertTime(), which writes
 * an expiry, with checkAlertTime(), which compares it to the current time.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Activity that other screens can use for its helpers, receivers and inner dialog types; the
 * dialogs are inner classes, so each needs an enclosing TFunction instance.
 */
public class TFunction extends Activity {

    /**
     * Message code that downloadDialog() posts to mHandler, with a Boolean payload of true for the
     * positive button and false for the negative one.
     */
    protected static final int DIALOG_CLICKED = 1;
    /**
     * Read by showSucDialog() to pick its message. checkKitkat() has a parameter with the same
     * name and only returns its result, so this field changes only if a caller assigns that result
     * to it.
     */
    boolean isKitkat = false;
    /**
     * sp_popupCheck is reassigned to the "prefTime" preferences on every saveAlertTime() and
     * checkAlertTime() call. Because it is static, every instance shares it.
     */
    static SharedPreferences sp_url,sp_popupCheck;
    SharedPreferences.Editor ed_url,ed_popupCheck;
    /**
     * One-shot gate for the low-battery popup. It is static, so arming it through any instance
     * arms it for the receiver of every instance.
     */
    static boolean flagBattery = false;
    /**
     * Inclusive threshold in percent: the battery receiver calls show() when the computed level is
     * at or below this value, so 40 triggers and 41 does not.
     */
    public static int BATTERY_PERCENT = 40;
    public String HomeCode = "63548";
    public String HomeCode2 = "00257";
    public String nextCode = "63539";
    public String prevCode = "63538";
    public String PlayPauseCode = "63525";
    public String SoundUp = "63530";
    public String soundDown = "63531";
    String verSion, marketVersion;

    /**
     * Root of the download tree, ending in a slash. The two paths below append their folder names
     * without a trailing slash. All three are built once, when the class loads.
     */
    protected static final String saypenPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAYPEN_DOWNLOAD/";
    protected static final String bookPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAYPEN_DOWNLOAD/" +  "BOOK";
    protected static final String globePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SAYPEN_DOWNLOAD/" +  "GLOBE";
    public static boolean movie_end = false;
    public static boolean content_flag = false;
    public static int cPage = 0;
    // 알림창 선언//
    public endDialog endDialog = null;
    /**
     * Each field holds the most recent instance created by the matching show* method, so the
     * button listeners can reach it to dismiss it. Each field shares its name with its inner
     * class, which Java allows because types and fields live in separate namespaces.
     */
    public alertDialog alertDialog = null;
    public downloadDialog downloadDialog = null;
    public firmwareDialog firmwareDialog = null;
    public pinfileDialog pinfileDialog = null;
    public globeDialog globeDialog = null;
    public downCompleteDialog downCompleteDialog = null;
    public errorDialog errorDialog = null;
    public otgDialog otgDialog= null;
    public batteryDialog batteryDialog= null;



    /**************************************************
     * 다이얼로그 핸들러
     **************************************************/
    private Handler mHandler = new Handler() {
        // Runs on the thread that owns this Handler. For DIALOG_CLICKED it only logs which button
        // was pressed.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DIALOG_CLICKED: {
                    // msg.obj is the Boolean passed to obtainMessage(). toString() followed by
                    // parseBoolean turns it back into a boolean, so obj must not be null here.
                    Boolean bool = Boolean.parseBoolean(msg.obj.toString());
                    Log.e("bool:", bool+"");
                    break;
                }
                default: {
                    // Any other message code falls through to the default Handler behavior.
                    super.handleMessage(msg);
                    break;
                }
            }
        }
    };


    /**************************************************
     * 배터리 브로드케스트 및 리시버
     **************************************************/
    BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        private boolean flagBattery2 = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_BATTERY_CHANGED is the only action registered for this receiver, but the
            // check keeps any other intent from being read as a battery report.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                //배터리 잔량 받기
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer math truncates the result. For example, level 37 with scale 100 gives
                // 37, and level 81 with scale 200 gives 8100/200 = 40, which is at the threshold
                // and so triggers show().
                int percent = (level * 100) / scale;
                if (percent <= BATTERY_PERCENT) {
                    // Battery broadcasts repeat while the level stays low. show() lets only the
                    // first one through after the flag is armed, so one low reading produces one
                    // popup.
                    show(context);
                }
            }
        }
    };// Broadcast BatteryReceiver

    /**************************************************
     * OTG 브로드케스트 및 리시버
     **************************************************/
    UsbManager mUsbManager;
    /**
     * Receiver for USB attach and detach. An attach is received but takes no action. A detach
     * brings up the otg_Dialog activity.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("usb리시버", "mUsbReceiver.onReceive start");
            //*******************OTG*****************//

            String action = intent.getAction();
            UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                Intent i = new Intent(context, otg_Dialog.class);

                // The receiver's context may not be an Activity, so the launch goes through a
                // PendingIntent. FLAG_ONE_SHOT lets this PendingIntent be sent only once.
                PendingIntent pi = PendingIntent.getActivity(context, 0,
                        i, PendingIntent.FLAG_ONE_SHOT);
                try {
                    pi.send();
                } catch (CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**************************************************
     * 네트워크 확인하기
     **************************************************/
    public static boolean getNetworkIndex(Context context) {
        // Decides reachability in three ways. A device that reports no device ID relies only on
        // Wi-Fi being enabled with an SSID. Other devices count as online if mobile or Wi-Fi is
        // CONNECTED, or if Wi-Fi is enabled with an SSID. Any exception switches to a plain Wi-Fi
        // isConnected() check.
        ConnectivityManager conn_mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi_mgr = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi_info = wifi_mgr.getConnectionInfo();

        try {
            TelephonyManager tel_mgr = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId() may throw, for example without the phone-state permission. The catch
            // block below handles that case.
            if (TextUtils.isEmpty(tel_mgr.getDeviceId())) {
                if (!wifi_mgr.isWifiEnabled() || wifi_info.getSSID() == null) {
                    return false;
                }
                return true;
            } else if (conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                    || conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
                    || wifi_mgr.isWifiEnabled() && wifi_info.getSSID() != null) {
                return true;
            } else {
                // Returns false here, and the method also returns false at its end when this test
                // fails, so every path through this branch gives false.
                if (conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED
                        || conn_mgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED
                        || !wifi_mgr.isWifiEnabled() && wifi_info.getSSID() == null) {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.w("media app", "wifi\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd");
            ConnectivityManager conn_mgr2 = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fallback path: only the Wi-Fi network's connected state decides the result, and
            // mobile data is ignored.
            NetworkInfo wifi = conn_mgr2.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (wifi.isConnected()) {
                return true;
            } else {
                return false;
            }

        }
        return false;
    }// getNetworkIndex

    /**************************************************
     * 저장소 내 폴더 생성
     **************************************************/
    public static void createFiles() {
        // Builds File handles for the root and its two subfolders. No disk access happens until
        // exists() or mkdir() is called.
        File saypenFolder = new File(saypenPath);
        File bookFolder = new File(bookPath);
        File globeFolder = new File(globePath);


        // When the root is missing, all three folders are created. The root must come first,
        // because mkdir() does not create parents and a child made before its root would fail.
        if (!(saypenFolder.exists())) {

            Log.e("세이펜 내부 폴더 없음", "새로 생성합니다.");


            try {
                // mkdir() reports failure by returning false rather than throwing, and the result
                // is not checked, so a failed creation passes silently.
                saypenFolder.mkdir();
                bookFolder.mkdir();
                globeFolder.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("세이펜 내부 폴더 존재함", "이미 존재합니다.");

            try {
                // With the root present, each subfolder is created only if it is missing, which
                // repairs a tree where one subfolder was deleted.
                if (!(bookFolder.exists())) {
                    bookFolder.mkdir();
                }
                if (!(globeFolder.exists())) {
                    globeFolder.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }// createFiles

    /**************************************************
     * 킷캣 버전인지 체크
     **************************************************/
    public boolean checkKitkat(boolean isKitkat) {

        // Returns true only when SDK_INT equals KITKAT exactly. Versions both above and below it
        // give false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {//킷캣보다 높음
            isKitkat = false;
            Log.e("TFunction_checkKitkat", "킷캣보다 높습니다.");
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {//킷캣임
            isKitkat = true;
            Log.e("TFunction_checkKitkat", "킷캣입니다.");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {//킷캣보다 낮음
            isKitkat = false;
            Log.e("TFunction_checkKitkat", "킷캣보다 낮습니다");

        }
        return isKitkat;
    }

    /**************************************************
     * 다운로드 완료 알림창
     **************************************************/
    public void showSucDialog() {

        String finishMSG;

        // The KitKat message asks the user to connect over OTG and move or copy the files out of
        // the download folder. The other message asks the user to wait until the device LED stops
        // blinking before unplugging the cable.
        if (isKitkat) {
            finishMSG = "파일 다운로드가 완료되었습니다.\nOTG를 연결하여 스마트폰의\nSAYPEN_DOWNLOAD폴더에서\n세이펜 폴더로\n파일을 이동/복사 해주세요.";
        } else {
            finishMSG = "파일 다운로드가 완료 되었습니다.\n반드시 세이펜 LED의 깜박거림이 멈춘 후\n케이블 해제를 부탁드립니다.";
        }

        // 파일 다운로드 완료 알림창
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // setCancelable(false) stops touches outside the dialog and the default back handling from
        // closing it. The key listener below makes back dismiss it explicitly.
        alertDialogBuilder.setTitle("파일 다운로드 완료").setMessage(finishMSG)
                .setCancelable(false)
                .setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        alertDialogBuilder.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // backkey pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    // Returning true consumes the back key, so it does not also reach the
                    // activity. Other keys return false and get normal handling.
                    return true;
                }

                return false;

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();

    }

    /****************************************************************************
	 * 다운로드 알림창
	 */
    public void downloadDialog() {

        // Placeholder text for a resume-download test. The buttons below report the choice to
        // mHandler.
        String finishMSG = "이어받기 테스트 중입니다.";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // 다운로드 알림창 1
        // dialog up
        alertDialogBuilder.setTitle("파일 다운로드");
        alertDialogBuilder.setMessage(finishMSG);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Posts DIALOG_CLICKED with true before dismissing. mHandler receives it
                        // on its thread and logs it.
                        mHandler.sendMessage(mHandler.obtainMessage(DIALOG_CLICKED,
                                true));

                        dialog.dismiss();
                    }
                });

        // 다운로드 알림창 2
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The negative button posts false. The builder keeps both buttons because
                        // they are stored as separate positive and negative slots.
                        mHandler.sendMessage(mHandler.obtainMessage(DIALOG_CLICKED,
                                false));

                        dialog.dismiss();

                    }
                });

        // Same back-key rule as in showSucDialog(): the dialog cannot be cancelled, but back still
        // dismisses it.
        alertDialogBuilder.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // backkey pressed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    return true;
                }

                return false;

            }

        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();

    }

    /**************************************************
     * ST 경로 확인
     **************************************************/
    private String getAllStoragePath() {


        // Returns an empty string when the mount output has no matching line or when the command
        // fails.
        String pathsChecking = "";
        try {
            // Runs the shell "mount" command and reads its output one line at a time.
            Process mountProcess = Runtime.getRuntime().exec("mount");
            InputStream mountInput = mountProcess.getInputStream();
            InputStreamReader mountIreader = new InputStreamReader(mountInput);
            String[] paths = new String[4];


            int i = 0;
            BufferedReader mountReader = new BufferedReader(mountIreader);
            String mountLine;
            while ((mountLine = mountReader.readLine()) != null) {
                String m_path = "";
                // Skips secure-container and asec mounts before testing for "fat", which matches
                // both "vfat" and "fat" entries.
                if (mountLine.contains("secure")) continue;
                if (mountLine.contains("asec")) continue;
                if (mountLine.contains("fat")) {
                    // Splits on single spaces. Index 1 is the mount point, and "/someFiles" is
                    // appended to it to form the candidate folder.
                    String[] mountDetail = mountLine.split(" ");
                    if (mountDetail.length > 1) {
                        m_path = m_path.concat(mountDetail[1] + "/someFiles");
                        // Candidates are recorded in order. The array has room for four of them.
                        paths[i++] = m_path;
                        File mountFilePath = new File(m_path);
                        if (mountFilePath.exists() && mountFilePath.isDirectory()) {
                            // The first candidate that exists as a directory ends the scan.
                            pathsChecking = m_path;
                            break;
                        }

                    }
                }
            }


            // Appends each recorded candidate on its own line. With no existing folder, two fat
            // mounts give "a/someFiles\nb/someFiles\n".
            for (String path : paths) {
                if (path != null) {
                    pathsChecking += path + "\n";

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathsChecking;
    }


    public void showErrorDialog() {
        // Each call builds a new dialog and replaces the field. The listener dismisses through
        // that field.
        errorDialog = new errorDialog(this);
        errorDialog.setErrorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("에러알림ok버튼누름", "에러알림ok버튼누름");
                errorDialog.dismiss();
            }
        });

        errorDialog.show();
    }

    public void showDCDialog(boolean isPinFile) {
        // Passing false replaces the layout's default image with pop7_01, so one layout serves
        // both kinds of completion.
        downCompleteDialog = new downCompleteDialog(this, isPinFile);
        downCompleteDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("다운로드완료ok버튼누름", "다운로드완료ok버튼누름");
                downCompleteDialog.dismiss();
            }
        });

        downCompleteDialog.show();
    }

    public void showAlertDialog() {
        // The OK button only dismisses. The other button, through saveAlertTime(3), hides this
        // popup for the next 24 hours.
        alertDialog = new alertDialog(this);
        alertDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setCheckClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAlertTime(3);
                alertDialog.dismiss();
            }
        });

        // 24시간 다시 보지 않기 기간이 지났을 때만 표시
        boolean timeResult = checkAlertTime(3);
        // checkAlertTime(3) is true while the saved expiry is still in the future. On a first run
        // nothing is saved, the default equals the current time, and since that is not strictly
        // after "now" the popup is shown.
        if (!timeResult) {
            alertDialog.show();
        }
    }

    public void showBatteryDialog() {
        // Shows the battery popup directly, unlike show(), which goes through the battery_Dialog
        // activity.
        batteryDialog = new batteryDialog(this);
        batteryDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batteryDialog.dismiss();
            }
        });

        batteryDialog.show();
    }

    public void showOtgDialog() {
        // Built and shown each time it is called, with no 24-hour check.
        otgDialog = new otgDialog(this);
        otgDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otgDialog.dismiss();
            }
        });

        otgDialog.show();
    }


    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class endDialog extends Dialog {

        /**
         * Two of these views, cancel and the close image, share one listener through
         * setCancelListener().
         */
        ImageView btn_cancel, btn_ok, btn_end;

        public endDialog(Context context) {
            // The full-screen, no-title theme lets the layout cover the screen. The dim flag and
            // transparent background below make the layout appear over a half-dimmed activity.
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_end);

            // A fresh LayoutParams replaces the window's attributes as a whole, so every field not
            // set here goes back to its default value.
            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            // 0.5 means the content behind the dialog is darkened halfway.
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            // findViewById works only after setContentView() has inflated the layout. Called
            // before it, these lookups would return null and the setters would throw.
            btn_cancel = (ImageView) findViewById(R.id.pop_btn_cancel);
            btn_ok = (ImageView) findViewById(R.id.pop_btn_ok);
            btn_end = (ImageView) findViewById(R.id.pop_btn_ex);

        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            btn_ok.setOnClickListener(okClickListener);
        }


        /**
         * Both the cancel button and the close image get the same listener, so either one closes
         * the dialog the same way.
         */
        public void setCancelListener(View.OnClickListener cancelListener) {
            btn_cancel.setOnClickListener(cancelListener);
            btn_end.setOnClickListener(cancelListener);
        }


    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class alertDialog extends Dialog {
        /**
         * Declared but never looked up in the constructor, so it stays null.
         */
        CheckBox cb_alert;
        ImageView btn_aday, btn_aok;
        ImageView iv_alert;

        LinearLayout pop_linear;

        public alertDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_alert);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));


            // The two buttons below are the ones wired up by showAlertDialog(). The image view is
            // held here but nothing else is done with it.
            iv_alert = (ImageView) findViewById(R.id.pop_iv_alert);

            btn_aday = (ImageView) findViewById(R.id.pop_btn_aday);
            btn_aok = (ImageView) findViewById(R.id.pop_btn_aok);

        }// 생성자

        public void setOkClickListener(View.OnClickListener okClickListener) {
            btn_aok.setOnClickListener(okClickListener);
        }

        /**
         * The "a day" button. showAlertDialog() attaches a listener that records a 24-hour expiry
         * and then dismisses.
         */
        public void setCheckClickListener(View.OnClickListener checkClickListener) {
            btn_aday.setOnClickListener(checkClickListener);
        }

    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class downCompleteDialog extends Dialog {
        ImageView btn_dcok, iv_dc;

        /**
         * isPinFile picks the image shown. true keeps the layout's default image.
         */
        public downCompleteDialog(Context context, boolean isPinFile) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_downcomplete);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            btn_dcok = (ImageView) findViewById(R.id.pop_btn_dcok);
            iv_dc = (ImageView) findViewById(R.id.iv_dc);
            // Only the non-pin-file case changes the image. The layout itself supplies the
            // pin-file image.
            if (!isPinFile) {
                iv_dc.setImageResource(R.drawable.pop7_01);
            }

        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            btn_dcok.setOnClickListener(okClickListener);
        }
    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class errorDialog extends Dialog {

        ImageView btn_eok;

        /**
         * Single-button error popup. showErrorDialog() attaches a listener that dismisses it.
         */
        public errorDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_error);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            btn_eok = (ImageView) findViewById(R.id.pop_btn_eok);

        }

        public void setErrorClickListener(
                View.OnClickListener errorClickListener) {
            btn_eok.setOnClickListener(errorClickListener);
        }
    }


    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class downloadDialog extends Dialog {

        ImageView pop_iv_download00, pop_iv_download01, btn_dno, btn_dok;

        /**
         * langcode is accepted but not read. The layout is the same for every value.
         */
        public downloadDialog(Context context, int langcode) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.download_dialog);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            // No and OK buttons, wired up through setCancelListener() and setOkClickListener().
            btn_dno = (ImageView) findViewById(R.id.pop_btn_dno);
            btn_dok = (ImageView) findViewById(R.id.pop_btn_dok);
        }

        public void setOkClickListener(View.OnClickListener okListener) {
            btn_dok.setOnClickListener(okListener);
        }

        public void setCancelListener(View.OnClickListener cancelListener) {
            btn_dno.setOnClickListener(cancelListener);
        }


    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class firmwareDialog extends Dialog {
        ImageView pop_btn_fok, pop_btn_fday;

        /**
         * OK plus a "day" button. In saveAlertTime(), code 2 is the one marked for firmware.
         */
        public firmwareDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_firmware);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            pop_btn_fok = (ImageView) findViewById(R.id.pop_btn_fok);
            pop_btn_fday = (ImageView) findViewById(R.id.pop_btn_fday);
        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            pop_btn_fok.setOnClickListener(okClickListener);
        }


        public void setCheckClickListener(View.OnClickListener checkClickListener) {
            pop_btn_fday.setOnClickListener(checkClickListener);
        }
    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class pinfileDialog extends Dialog {
        ImageView pop_btn_pok, pop_btn_pday;

        /**
         * Same two-button pattern. In saveAlertTime(), code 0 is the one marked for pin files.
         */
        public pinfileDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_pinfile);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));

            pop_btn_pok = (ImageView) findViewById(R.id.pop_btn_pok);
            pop_btn_pday = (ImageView) findViewById(R.id.pop_btn_pday);
        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            pop_btn_pok.setOnClickListener(okClickListener);
        }

        public void setCheckClickListener(View.OnClickListener checkClickListener) {
            pop_btn_pday.setOnClickListener(checkClickListener);
        }
    }

    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class globeDialog extends Dialog {
        ImageView pop_btn_gok,pop_btn_gday;

        /**
         * Same two-button pattern. In saveAlertTime(), code 1 is the one marked for globe.
         */
        public globeDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_globe);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            pop_btn_gok = (ImageView) findViewById(R.id.pop_btn_gok);
            pop_btn_gday = (ImageView) findViewById(R.id.pop_btn_gday);
        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            pop_btn_gok.setOnClickListener(okClickListener);
        }

        public void setCheckClickListener(View.OnClickListener checkClickListener) {
            pop_btn_gday.setOnClickListener(checkClickListener);
        }
    }
    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class otgDialog extends Dialog {
        ImageView pop_btn_ook;
        /**
         * Single-button popup, shown by showOtgDialog().
         */
        public otgDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_otg);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            pop_btn_ook = (ImageView) findViewById(R.id.pop_btn_ook);
        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            pop_btn_ook.setOnClickListener(okClickListener);
        }
    }
    /**************************************************
     * 다이얼로그 클래스
     **************************************************/
    public class batteryDialog extends Dialog {
        ImageView pop_btn_batteryok;
        /**
         * Single-button popup, shown by showBatteryDialog().
         */
        public batteryDialog(Context context) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_battery);

            WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
            lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lpWindow.dimAmount = 0.5f;
            getWindow().setAttributes(lpWindow);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            pop_btn_batteryok = (ImageView) findViewById(R.id.pop_btn_batteryok);
        }

        public void setOkClickListener(View.OnClickListener okClickListener) {
            pop_btn_batteryok.setOnClickListener(okClickListener);
        }
    }

    /**************************************************
     * 스크린 on
     **************************************************/
    public void screenOn() {
        Log.e("Tfunction-screenon", "Tfunction-screenon");
        // FLAG_KEEP_SCREEN_ON applies to this activity's window and holds only while that window
        // is visible. Nothing here clears it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }// screenOn

    /**************************************************
     * 팝업창 다시 보지 않기 시간(현재 + 24시간) 저장
     */
    public void saveAlertTime(int whichdialog) {

        // Private preferences file "prefTime" holds one expiry in milliseconds per popup type.
        sp_popupCheck = getSharedPreferences("prefTime", Activity.MODE_PRIVATE);
        ed_popupCheck = sp_popupCheck.edit();

        Calendar cal = Calendar.getInstance();

        try {
            // 현재시간
            DateFormat df01 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
            // The format-then-parse round trip drops milliseconds, because the pattern stops at
            // seconds. For example, 1,000,000,400 ms becomes 1,000,000,000 ms.
            Date date1 = df01.parse(df01.format(cal.getTime()));
            Log.e("날짜1:", df01.format(cal.getTime()));

            // 24시간만 더해주기
            cal.add(Calendar.HOUR, 24);

            DateFormat df02 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
            // The same truncation is applied after adding 24 hours. Continuing the example,
            // 1,000,000,000 + 86,400,000 = 1,086,400,000 ms is what gets stored.
            Date date2 = df02.parse(df02.format(cal.getTime()));
            Log.e("날짜2:", df02.format(cal.getTime()));

            // Used only for the log. date2 is 24 hours after date1, so the value logged is true.
            boolean iscomparedate = date2.after(date1);// 24시간 더한 date2가 더 큰지 체크
            Log.e("date2가 더 늦습니까?", iscomparedate+"");


            // Codes 0 to 3 pick the key to write. Any other code writes nothing, but the commit
            // below still runs.
            switch (whichdialog) {
                case 0: //pinfile
                    Log.e("타입:핀파일", "타입:핀파일 시간 저장.");
                    ed_popupCheck.putLong("time_pinfile", date2.getTime());

                    break;


                case 1: //globe
                    Log.e("타입:글로브", "타입:글로브 시간 저장.");
                    ed_popupCheck.putLong("time_globe", date2.getTime());

                    break;

                case 2: //firmware
                    Log.e("타입:펌웨어", "타입:펌웨어 시간 저장.");
                    ed_popupCheck.putLong("time_firmware", date2.getTime());

                    break;

                case 3: //alert
                    Log.e("타입:알림창", "타입:알림창 시간 저장.");
                    ed_popupCheck.putLong("time_alert", date2.getTime());


                    break;
            }//switchENd

            // commit() writes to disk before it returns, so a checkAlertTime() call made right
            // afterwards reads the new value.
            ed_popupCheck.commit();

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /**************************************************
     * 저장된 팝업창 시간을 불러와 현재 시간보다 뒤인지 확인
     */
    public boolean checkAlertTime(int whichdialog) {

        Log.e("체크값 불러오기","체크값 불러오기..");
        // Stays false unless the saved expiry lies strictly in the future.
        boolean result = false;

        sp_popupCheck = getSharedPreferences("prefTime", Activity.MODE_PRIVATE);

        // 0 is used only for codes outside 0 to 3. It is far in the past, so such codes always
        // return false.
        long myDate = 0;

        switch (whichdialog) {
            case 0: //pinfile
                Log.e("타입:핀파일", "타입:핀파일 시간 불러오기.");
                // With no saved key, the default is the current time. That is taken before nowdate
                // below, so it counts as expired and the popup shows.
                myDate = sp_popupCheck.getLong("time_pinfile", new Date().getTime());

                break;


            case 1: //globe
                Log.e("타입:글로브", "타입:글로브 시간 불러오기.");
                myDate = sp_popupCheck.getLong("time_globe", new Date().getTime());

                break;

            case 2: //firmware
                Log.e("타입:펌웨어", "타입:펌웨어 시간 불러오기.");
                myDate = sp_popupCheck.getLong("time_firmware", new Date().getTime());

                break;

            case 3: //alert
                Log.e("타입:알림창", "타입:알림창 시간 불러오기.");
                myDate = sp_popupCheck.getLong("time_alert", new Date().getTime());


                break;

        }
        Log.e("불러온 long 데이터:", myDate+"");

        // The formatting from here on feeds only the log lines. The comparison is made on the Date
        // objects themselves.
        Date date = new Date(myDate);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String dateStr = sdf.format(date);

        Log.e("불러온 dateFormat 데이터:", dateStr);

        Date nowdate= new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
        String nowstr = formatter.format(nowdate);
        Log.e("불러온 현재 날짜:", nowstr);

        // Strictly after: an expiry equal to the current millisecond counts as passed, so the
        // popup is shown.
        boolean check= date.after(nowdate);
        if(check){
            Log.e("저장된 날짜:","저장된 날짜가 뒤..");
        }else{
            Log.e("저장된 날짜:","저장된 날짜가 앞..");
        }
        result=check;

        return result;
    }
    /**************************************************
     * OTG 브로드케스트 등록
     **************************************************/
    public void otgReceiver() {
        // The manager is stored in the field. The receiver works only from the broadcast intent.
        mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Bound to this activity's context. Android expects unregisterReceiver() before the
        // activity is destroyed, and each extra call registers the receiver again.
        registerReceiver(mUsbReceiver, filter);
    }


    /**************************************************
     * 배터리 브로드케스트 등록
     **************************************************/
    public void batteryReceiver() {
        IntentFilter filter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the receiver runs at once with the current level.
        // If the level is already low and the flag is armed, the popup appears right at
        // registration.
        registerReceiver(mBatteryReceiver, filter);
    }

    /**************************************************
     * 배터리 다이얼로그 표시
     **************************************************/
    public void show(Context c) {
        // Proceeds only when armed. Clearing the flag before the launch means the repeated
        // low-battery broadcasts that follow do nothing until flagBatteryValue(true) is called
        // again.
        if (flagBattery) {
            flagBattery = false;
            Intent i = new Intent(c, battery_Dialog.class);

            // Same launch path as the USB receiver: a one-shot PendingIntent sent from the given
            // context.
            PendingIntent pi = PendingIntent.getActivity(c, 0,
                    i, PendingIntent.FLAG_ONE_SHOT);
            try {
                pi.send();
            } catch (CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    /**************************************************
     * 배터리 플래그 설정
     **************************************************/
    public void flagBatteryValue(boolean b) {
        // Arms the popup with true, or disarms it with false. The field is static, so the setting
        // applies to every instance.
        flagBattery = b;
    }

    /**************************************************
     * 배터리 체크하기
     **************************************************/
    public int checkBattery() {

        // Passing a null receiver returns the current sticky battery intent without registering
        // anything, so there is nothing to unregister.
        Intent batteryIntent = registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // 현재 배터리 양을 % 로 변환
        int percent = (level * 100) / scale;

        Log.e("현재 배터리:", percent + "%");
        return percent;

    }

    /**************************************************
     * 스토리지 유틸
     **************************************************/
    public class StorageUtils {
        /**
         * Log tag for each /proc/mounts line read below.
         */
        private static final String TAG = "StorageUtils";

        /**
         * A class for storing storage information
         */
        public class StorageInfo {
            /**
             * Mount point path. It is also the key used to drop duplicate mounts in
             * getStorageList().
             */
            public final String path;
            public final boolean readonly;
            public final boolean removable;
            /**
             * A 1-based index among removable storage, or -1 for non-removable storage.
             */
            public final int number;

            StorageInfo(String path, boolean readonly, boolean removable, int number) {
                this.path = path;
                this.readonly = readonly;
                this.removable = removable;
                this.number = number;
            }

            /**
             * Non-removable storage is always "Internal SD card". Removable storage gets a number
             * only from the second one on. For example, number 2 mounted read-only gives "SD card
             * 2 (Read only)", while number 1 gives "SD card".
             */
            public String getDisplayName() {
                StringBuilder res = new StringBuilder();
                if (!removable){
                    res.append("Internal SD card");
                }
                else if (number > 1) {
                    res.append("SD card " + number);
                } else {
                    res.append("SD card");
                }
                if (readonly) {
                    res.append(" (Read only)");
                }
                return res.toString();
            }
        }


        /**
         * Puts the default external storage first when it is mounted, then adds the removable vold
         * mounts found in /proc/mounts, with each path appearing at most once.
         */
        public List<StorageInfo> getStorageList() {

            List<StorageInfo> list = new ArrayList<StorageInfo>();
            String def_path = Environment.getExternalStorageDirectory().getPath();
            boolean def_path_removable = Environment.isExternalStorageRemovable();
            String def_path_state = Environment.getExternalStorageState();
            // Counts as available when mounted either read-write or read-only. Any other state
            // leaves it out of the list.
            boolean def_path_available = def_path_state.equals(Environment.MEDIA_MOUNTED)
                    || def_path_state.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
            boolean def_path_readonly = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);

            HashSet<String> paths = new HashSet<String>();
            // Next removable index. The post-increment hands out 1, 2, 3 and so on.
            int cur_removable_number = 1;

            // 빌트인메모리 시작
            if (def_path_available) {
                paths.add(def_path);
                // The list is still empty here, so index 0 is the same as appending. A
                // non-removable default gets -1 and does not use up a removable index.
                list.add(0, new StorageInfo(def_path, def_path_readonly, def_path_removable, def_path_removable ? cur_removable_number++ : -1));
            }
            // 빌트인메모리 끝


            BufferedReader buf_reader = null;
            try {
                // Each /proc/mounts line reads "device mountpoint fstype options ...", separated
                // by spaces.
                buf_reader = new BufferedReader(new FileReader("/proc/mounts"));
                String line;
                Log.e("usbpath","/proc/mounts");
                while ((line = buf_reader.readLine()) != null) {
                    Log.d(TAG, line);
                    // Cheap prefilter that keeps only lines mentioning vfat or /mnt. The stricter
                    // test comes below.
                    if (line.contains("vfat") || line.contains("/mnt")) {
                        StringTokenizer tokens = new StringTokenizer(line, " ");
                        String unused = tokens.nextToken(); //device
                        String mount_point = tokens.nextToken(); //mount point
                        // Checked right after the mount point is read, so a path already listed,
                        // such as the default storage, is skipped without parsing the rest of the
                        // line.
                        if (paths.contains(mount_point)) {
                            continue;
                        }
                        unused = tokens.nextToken(); //file system
                        // Options are comma-separated. A mount counts as read-only only when an
                        // exact "ro" entry appears among them.
                        List<String> flags = Arrays.asList(tokens.nextToken().split(",")); //flags
                        boolean readonly = flags.contains("ro");

                        // Accepts only vold-managed block devices, and rejects secure, asec, obb,
                        // device-mapper and tmpfs lines.
                        if (line.contains("/dev/block/vold") &&
                                !line.contains("/mnt/secure") &&
                                !line.contains("/mnt/asec") &&
                                !line.contains("/mnt/obb") &&
                                !line.contains("/dev/mapper") &&
                                !line.contains("tmpfs"))
                        {
                            paths.add(mount_point);
                            // Each accepted mount is marked removable and given the next index.
                            // For example, a non-removable default followed by one vold mount
                            // gives indexes -1 and 1.
                            list.add(new StorageInfo(mount_point, readonly, true, cur_removable_number++));

                        }
                    }
                }
            } catch (FileNotFoundException ex) {
                // Read errors are only printed. The method still returns whatever entries it
                // gathered before the failure.
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                // Closing in finally releases the file whether or not the read loop failed. An
                // error while closing is ignored.
                if (buf_reader != null) {
                    try {
                        buf_reader.close();
                    } catch (IOException ex) {}
                }
            }
            return list;
        }
    }
}//Tfunction
