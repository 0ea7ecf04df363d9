/*
 * Scans for Bluetooth LE devices, lists those named RAINBOW or BLUECON with their signal strength,
 * and opens MainActivity with the chosen device's name and address. If shared preferences hold a
 * saved address, a scan hit with that address opens MainActivity at once, without a tap.
 * scanLeDevice flips the volatile mScanning flag and starts at most one daemon DataScanThread,
 * guarded by m_nConnectThreadSync. That thread repeats a cycle of stop, 2 s pause and 4 s scan
 * while the flag stays true. Scan callbacks are moved to the UI thread, filtered by addDevice into
 * deviceList and devRssiValues, and drawn by DeviceAdapter.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntroDeviceScanActivity extends Activity {

    /** 定数*/
    public static final String TAG = "DeviceListActivity";
    /**
     * Only devices advertising exactly one of these two names, case included, are listed by
     * addDevice.
     */
    public static final String bluecon = "BLUECON";
    public static final String rainbow = "RAINBOW";
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult. SCAN_START and
     * SCAN_STOP are message codes for mHandler.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int SCAN_START = 2;
    private static final int SCAN_STOP = 3;
    private static final int REQUEST_PERMISSION = 4;
    // Layout View.
    // レイアウトView定数

    private TextView mEmptyList;
    /** メンバー変数 */
    // BTAdapter（BT制御用）
    private BluetoothAdapter mBluetoothAdapter;
    // BTデバイスリスト用アダプター
    private DeviceAdapter deviceAdapter;
    // デバイススキャン中フラグ
    private volatile boolean mScanning;
    // BTDevice found list
    // BTデバイスList
    List<BluetoothDevice> deviceList;
    // device RSSI
    // デバイスのRSSI
    Map<String,Integer> devRssiValues;
    // end-bar
    // 終了バー
    public endDialog endDialog = null;
    // Data-Scan process Sync
    // データースキャンSync変数
    volatile int m_nConnectThreadSync = 0;
    // MAC address of the previously connected device
    String searchAddress="";
    /**
     * Preferences file penspf_name holds the saved device address under penspf_key. An empty or
     * absent value turns off the auto-connect path in mLeScanCallback.
     */
    SharedPreferences penspf;
    String penspf_key = "penaddress_key"; // Key
    String penspf_name = "penaddress"; // file name;
    // search button
    Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("introDeviceScanActivity", "start");
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.intro_device_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.title_bar);
        //dialog position
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = 200;

        mEmptyList = (TextView) findViewById(R.id.empty);

        // Use this check to determine whether BLE is supported on the device.
        // Then you can selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u0738\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd\n \ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\u01fc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd", Toast.LENGTH_LONG).show();
            // finish() does not end onCreate by itself, so it returns here.
            finish();
            return;
        }

        // Initializes a Bluetooth adapter. For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "BLE\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u0738\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd", Toast.LENGTH_SHORT).show();
            // No adapter means no Bluetooth at all. The screen closes and none of the scan setup
            // in the else branch runs.
            finish();
        } else {
            // device scan button
            // 　デバイススキャンボタン（キャンセルボタン）
            cancelButton = (Button) findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The one button toggles: it starts a scan when idle and stops it when
                    // running, and mHandler then relabels it to match.
                    if ( !mScanning) {
                        scanLeDevice(true);
                        mEmptyList.setText(R.string.scanning);
                    } else {
                        mEmptyList.setText(R.string.empty);
                        scanLeDevice(false);
                    }
                }
            });

            // exit button
            Button exitButton = (Button) findViewById(R.id.btn_exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Returns RESULT_CANCELED with no extras, so a caller waiting for a result
                    // receives no device.
                    Intent result = new Intent();
                    setResult(RESULT_CANCELED, result);
                    finish();
                }
            });
            // populateList starts scanning before searchAddress is read. This is still in time,
            // because DataScanThread waits at least 4 s (2 s before its loop, 2 s inside it)
            // before its first startLeScan.
            populateList();

            penspf = getSharedPreferences(penspf_name, MODE_PRIVATE);
            searchAddress = penspf.getString(penspf_key, "");
        }

    } //onCreate----------------------------------

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Checking repeat count 0 opens the dialog once per press, not once per auto-repeat. That
        // press is consumed, so the platform's own back handling does not close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
            // do something on back.
            doKeyCodeBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A new endDialog is built on each Back press. OK stops scanning, sends the task to the
     * background, finishes and kills this app's own process, while cancel or end only dismisses
     * the dialog.
     */
    public void doKeyCodeBack() {
        // if device scanning, then stop.

        endDialog = new endDialog(this);
        endDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // scanLeDevice and dismiss sit inside a try, so a failure there is only logged
                    // and the exit steps below still run.
                    scanLeDevice(false);
                    endDialog.dismiss();
                } catch (Exception e) {
                    Log.e("doKeyFinish", e.toString());
                }
                moveTaskToBack(true);
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });


        endDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.dismiss();
            }
        });
        endDialog.show();
    }


    //********************************************
    // Initialize the list of devices found.↓(BTデバイス検索された値).
    private void populateList() {
        // Initialize device list container.
        Log.d(TAG, "populateList");
        // The adapter keeps this same list object, so adding to deviceList and then calling
        // notifyDataSetChanged is what updates the ListView.
        deviceList = new ArrayList<BluetoothDevice>();
        // 　デバイスリストテーブル.
        deviceAdapter = new DeviceAdapter(this, deviceList);
        devRssiValues = new HashMap<String, Integer>();

        // find the ListView resource.↑
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);

        // set item click listener and a adapter to the ListView.
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        scanLeDevice(true);
    }

    // Closes the screen when the user declines to enable Bluetooth.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only a refusal of the enable prompt closes the screen. Any other result goes to the
        // default handling.
        if (requestCode==REQUEST_ENABLE_BT && resultCode==RESULT_CANCELED) {
            finish();

        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The enable prompt runs as a separate screen, and scanning is started below without
        // waiting for its answer.
        if(!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                Log.d("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd", "connect");
            }
        }

        scanLeDevice(true); // onPause stopped the scan
        mEmptyList.setText(R.string.scanning);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Make sure we're not doing discovery anymore
        // find device stop.
        scanLeDevice(false);
        // The list is emptied on every pause, so devices must be found again after resume.
        // devRssiValues keeps its entries, and new hits overwrite them.
        deviceList.clear();
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

    }

    @Override
    public void onStop() {
        super.onStop();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter == null) return; // onCreate finished early: nothing was started

        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        scanLeDevice(false);
    }

    // perform the following job depending on the status of scanning - if scanning, scan; if not
    // scanning, stop.
    // デバイススキャンが必要な場所をスキャンして止める（true=開始/false=停止）.
    private void scanLeDevice(final boolean enable) {
        try{
            if (enable) {
                // SCAN_START goes through mHandler, so the button text changes when the message is
                // handled on the main thread, not at this call.
                mHandler.sendEmptyMessage(SCAN_START);
                if (deviceList.size() == 0) {
                    mEmptyList.setText(R.string.empty);
                }
                // m_nConnectThreadSync is set to 1 here before DataScanThread starts and back to 0
                // when it ends. While it is 1, no second thread is started; the running one sees
                // mScanning set again and keeps scanning.
                mScanning = true;
                if (m_nConnectThreadSync == 0) {
                    m_nConnectThreadSync = 1;
                    DataScanThread m_DataScanThread = new DataScanThread();
                    m_DataScanThread.setDaemon(true);
                    m_DataScanThread.start();
                }
            } else {
                // This stops the live scan at once. The thread learns of the change only through
                // mScanning.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // The scan thread sees this before its next scan start and at its next loop check,
                // after finishing its current pass of up to 6 s.
                mScanning = false;
                mHandler.sendEmptyMessage(SCAN_STOP);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Asks the system to rebuild the options menu after each start or stop.
        invalidateOptionsMenu();
    }
    /** ---------------コールバック関連-------------------------- */
    // 　デバイス選択時クリック1.mDeviceClickListener
    // デバイス選択コールバック（選択時のイベント）
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            Log.e("onclick", "onclick");
            // position indexes deviceList directly, since the adapter shows that list in the same
            // order.
            BluetoothDevice device = deviceList.get(position);
            // Cancel discovery because it's costly and we're about to
            // connect
            // 　機器選択時の停止メソッド
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            // The Intent carries the device name and address as extras. It is set as the result
            // and also started directly, so MainActivity opens whether or not this screen was
            // started for a result.
            Intent result = new Intent(IntroDeviceScanActivity.this, MainActivity.class);

            result.putExtra("DEVICE_NAME", device.getName());
            result.putExtra("DEVICE_ADDRESS", device.getAddress());

            // アドレス送信
            setResult(Activity.RESULT_OK, result);
            startActivity(result);

            finish();
        }
    };


    // 　デバイススキャンコールバック.mLeScanCallback
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device,final int rssi, byte[] scanRecord) {
            // onLeScan may arrive on a background thread. Posting the work through runOnUiThread
            // keeps every read of searchAddress and every change to deviceList and the views on
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With no saved address, every hit goes to addDevice. With one, only an exact
                    // address match opens MainActivity, and other devices are still listed.
                    if (searchAddress.isEmpty()) {
                        addDevice(device,rssi);
                    } else {
                        String address = device.getAddress();
                        if (address.equals(searchAddress)) {
                            // 機器探し中にアドレスが同じであれば接続へ移動
                            scanLeDevice(false);
                            Toast.makeText(getApplicationContext(),
                                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02fb\ufffd\ufffd\u01fe\ufffd \ufffd\u06b5\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u00f5\ufffd\ufffd\u0574\u03f4\ufffd", Toast.LENGTH_SHORT)
                                    .show();
                            Intent result = new Intent(IntroDeviceScanActivity.this, MainActivity.class);

                            result.putExtra("DEVICE_NAME", device.getName());
                            result.putExtra("DEVICE_ADDRESS", device.getAddress());

                            // 送信
                            setResult(Activity.RESULT_OK, result);
                            startActivity(result);

                            finish();
                        } else {
                            addDevice(device,rssi);
                        }
                    }
                }
            });
        }
    };
    //-----------------------------------------------
    // デバイスをリストビューあるいは Spinnerに追加するメソッド
    private void addDevice(BluetoothDevice device, int rssi) {
        // Devices with a null name are ignored, so unnamed advertisers never reach the list or the
        // RSSI map.
        boolean deviceFound = false;

        if(device.getName()!=null) {
            Log.e("name", device.getName());

            if(device.getName().equals(rainbow)||device.getName().equals(bluecon)) {
                // Duplicates are detected by address with a linear search, so each device appears
                // once no matter how many of its advertisements arrive.
                for (BluetoothDevice listDev : deviceList) {
                    if (listDev.getAddress().equals(device.getAddress())) {
                        deviceFound = true;
                        break;
                    }
                }
                // set device rssi values
                // シグナルの値(rssi) マップに保存
                devRssiValues.put(device.getAddress(), rssi);
                // if device is not in the list, add it to the list
                // リストにデバイス(device)がない場場合、リスト(devicelist)に追加
                if (!deviceFound) {
                    deviceList.add(device);
                    mEmptyList.setVisibility(View.GONE);
                    deviceAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //handler介してUIの変更
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // mHandler is built by a field initializer while the activity is constructed on the
            // main thread, so these label changes run there. While scanning the button reads
            // cancel, and when stopped it reads scan.
            switch (msg.what) {
            case SCAN_START:
                cancelButton.setText(R.string.cancel);
                break;
            case SCAN_STOP:
                cancelButton.setText(R.string.scan);
                break;
            }
        }
    };
    // device scan thread
    // デバイススキャンスレッド.
    public class DataScanThread extends Thread {
        int count = 0;

        public void run() {

            {
                // The flag is already 1 from scanLeDevice. It stays set for the thread's whole
                // life and is cleared at the end, so a later start can launch a new thread.
                m_nConnectThreadSync = 1;

                try {
                    // This initial 2 s delay plus the 2 s pause in each pass give about 4 s before
                    // the first scan. Each later pass takes roughly 6 s: 2 s stopped and 4 s
                    // scanning.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // BLE device scan. if null, check device is supported Bluetooth BLE
                // Bluetooth BLEをサポートするデバイスかチェック、nullの場合はサポート外
                if (mBluetoothAdapter != null) {
                    // デバイススキャンを一定間隔で実行（2000mS）
                    while (mScanning) {
                        try {
                            // Each pass reloads the shared mBluetoothAdapter field from
                            // BluetoothAdapter.getDefaultAdapter; the UI thread uses this same
                            // field.
                            mBluetoothAdapter = null;
                            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // Stopping before every restart splits scanning into separate 4 s windows
                        // rather than one continuous scan.
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        // 4000ミリ秒間スキャン
                        // scan for 4000 milliseconds
                        if (mScanning) mBluetoothAdapter.startLeScan(mLeScanCallback);
                        try {
                            Thread.sleep(4000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    mScanning = false;
                }
                m_nConnectThreadSync = 0;
            }
        }
    }
    // デバイスリスト用アダバター
    class DeviceAdapter extends BaseAdapter{
        Context context;
        List <BluetoothDevice> devices;
        LayoutInflater inflater;
        HashMap<String, String> map;

        public  DeviceAdapter(Context context,List <BluetoothDevice> devices){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
            map = new HashMap<String,String>();
        }

        @Override
        public int getCount() { // 항목의 개수를 돌려준다.
            return devices.size();
        }


        @Override
        public Object getItem(int position) { // Adapter에서 주어진 position의 항목을 리턴한다.
                return devices.get(position);
        }

        @Override
        public long getItemId(int position) { // Adapter에서 주어진 position의 항목의 ID 리턴한다.
            // The position doubles as the id, so an id refers to whatever device currently sits at
            // that position.
            return position;
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewGroup vg;
            // A recycled row is reused as it is, and only a null convertView inflates a new
            // device_element row.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup)inflater.inflate(R.layout.device_element, null);
            }

            /* ListView의 TextView에 List 데이터 집어넣기 */
            BluetoothDevice device = devices.get(position); // position번째 가져오기

            TextView tvadd = ((TextView)vg.findViewById(R.id.address));
            TextView tvname = ((TextView)vg.findViewById(R.id.name));
            TextView view = ((TextView)vg.findViewById(R.id.paired));
            TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);

            // The byte cast leaves any value from -128 to 127 unchanged: a stored -72 shows as
            // "Rssi = -72". A stored 0 leaves the RSSI text untouched.
            byte rssival = (byte) devRssiValues.get(device.getAddress()).intValue();
            if (rssival != 0) {
                tvrssi.setText("Rssi = " + String.valueOf(rssival));
            }
            tvname.setText(device.getName());
            tvadd.setText(device.getAddress());
                tvname.setTextColor(Color.WHITE);
                // "#00ffffff" has alpha 00, so the name and address backgrounds are fully
                // transparent.
                tvname.setBackgroundColor(Color.parseColor("#00ffffff"));
                tvadd.setTextColor(Color.WHITE);
                tvadd.setBackgroundColor(Color.parseColor("#00ffffff"));

            return vg;
        }
    }


    // 종료시 사용할 다이얼로그 함수
    public class endDialog extends Dialog {

        ImageView btn_ok;
        ImageView btn_cancel;
        ImageView btn_end;

        public endDialog(Context mContext) {
            // Uses a full-screen, no-title theme with a transparent window background, so only the
            // dialog_end layout's own images show.
            super(mContext,
                    android.R.style.Theme_NoTitleBar_Fullscreen);
            setContentView(R.layout.dialog_end);
            this.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            // 취소 btn_cancel
            btn_cancel = (ImageView) findViewById(R.id.pop_btn_cancel);
            // 완료 btn_ok
            btn_ok = (ImageView) findViewById(R.id.pop_btn_ok);
            // 종료 btn_end
            btn_end = (ImageView) findViewById(R.id.pop_btn_ex);

        }


        public void setOkClickListener(View.OnClickListener okListener) {
            btn_ok.setOnClickListener(okListener);
        }

        /**
         * Cancel and end share one listener, so both buttons behave the same.
         */
        public void setCancelListener(View.OnClickListener cancelListener) {
            btn_cancel.setOnClickListener(cancelListener);
            btn_end.setOnClickListener(cancelListener);
        }

    }// endDialog end--------
}// IntroDeviceScanActivity end-----------
