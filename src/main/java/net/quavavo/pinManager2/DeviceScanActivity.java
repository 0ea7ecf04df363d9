/*
 * Scans for Bluetooth LE pens, lists only devices named RAINBOW or BLUECON, and hands the chosen
 * device's name and address back to the caller through setResult. onCreate checks BLE support,
 * reads the "address" and "connected" extras and starts scanning through populateList.
 * scanLeDevice sets the shared volatile mScanning flag and starts at most one DataScanThread,
 * which keeps stopping and restarting the LE scan while that flag stays true. Each scan result is
 * passed to the UI thread, filtered and de-duplicated in addDevice, and drawn by DeviceAdapter. If
 * a pen address is stored in preferences and no connection was reported, seeing that address ends
 * the activity with it at once.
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

public class DeviceScanActivity extends Activity {

    public static final String TAG = "DeviceListActivity";

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Both flags are read by DataScanThread and by the UI thread, hence volatile; mScanning is the
	 * thread's loop condition and starts false by default.
	 */
	private volatile boolean mScanning, mConnected = false;
	private TextView mEmptyList;
	/**
	 * Holds the same list object that DeviceAdapter draws, so changes here show after
	 * notifyDataSetChanged.
	 */
	List<BluetoothDevice> deviceList;
	/**
	 * Last RSSI per device address, overwritten on every accepted sighting of that address.
	 */
	Map<String, Integer> devRssiValues;
	private DeviceAdapter deviceAdapter;
	Button cancelButton;
	SharedPreferences penspf;
	/**
	 * Set from the "address" extra in onCreate; getStringExtra gives null when the extra is
	 * absent, which onResume and getView both allow for.
	 */
	String saveAddress="";
	/**
	 * Empty means no stored pen: the scan callback then only lists devices and never auto-returns.
	 */
	String searchAddress="";
	public static final String rainbow = "RAINBOW";
	public static final String bluecon = "BLUECON";

	/**
	 * Key inside the preference file named by penspf_name.
	 */
	String penspf_key = "penaddress_key";  // 펜 장치의 주소를 저장
	String penspf_name = "penaddress";
	public endDialog endDialog = null;
	volatile int m_nConnectThreadSync = 0;  // 스캔 스레드 가동 여부 (1: 가동 중)

    /**
     * Only this request code is checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 1;  // 블루투스 기능을 켜라는 요청 코드
    /**
     * SCAN_START and SCAN_STOP are message codes for mHandler, which relabels the scan button.
     */
    private static final int SCAN_START = 2;  // 스캔 시작 메시지
    private static final int SCAN_STOP = 3;  // 스캔 중단 메시지

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		Log.e("DeviceScanActivity", "start");
		// The custom title feature must be requested before setContentView, and its layout is set
		// with setFeatureInt only after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.device_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.y = 200;
		mEmptyList = (TextView) findViewById(R.id.empty);

		//BLE 기능을 지원하지 않는 단말일 경우 오류 메시지 출력
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
    	    Toast.makeText(this, "BLE\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u0738\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd\n \ufffd\ufffd\ufffd\ufffd\ufffd\u03fd\u01fc\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd", Toast.LENGTH_LONG).show();
    	    // The return stops the rest of onCreate from running, so no adapter or list is set up
    	    // on such devices.
    	    finish();
    	    return;
    	}
    	// 블루투스 어댑터 생성
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

    	// 만일 디바이스가 블루투스 기능을 지원하지 않으면 종료
    	if (mBluetoothAdapter == null) {
    	    Toast.makeText(this, "BLE\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02b4\ufffd \ufffd\u0738\ufffd\ufffd\ufffd\ufffd\u0534\u03f4\ufffd", Toast.LENGTH_SHORT).show();
    	    finish();
    	    return;
    	}

		// The "connected" extra defaults to false, so callers that omit it get the stored-pen
		// auto-return.
		Intent intent = getIntent();
		saveAddress = intent.getStringExtra("address");
		mConnected = intent.getBooleanExtra("connected",false);

		// 장치 검색 버튼
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// The same button starts a scan when none is flagged and stops it otherwise.
				if (!mScanning) {
					scanLeDevice(true);  // 연결 되더라도 스캔은 되어야 한다.
					mEmptyList.setText(R.string.scanning);
		        } else {
		        	mEmptyList.setText(R.string.empty);
					scanLeDevice(false);
		        }
			}
		});

		Button exitButton = (Button) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener()
	    {
	        public void onClick(View v)
	        {
	            Intent mIntent = new Intent();
	            // Exiting always reports RESULT_CANCELED with an empty intent, so the caller gets
	            // no device.
	            setResult(RESULT_CANCELED,mIntent);
	            finish();
	        }
	    });
		
        // The scan started here hands results to the UI thread, so searchAddress below is loaded
        // before any result is handled.
        populateList();

        penspf = getSharedPreferences(penspf_name,MODE_PRIVATE);

        searchAddress = penspf.getString(penspf_key, "");
        
		Log.e("DeviceScanActivity", "end");
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is taken; auto-repeats of a held key go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			doKeyCodeBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//펜 디바이스에서 백키를 누를 경우에 대한 처리
	public void doKeyCodeBack() {

		endDialog = new endDialog(DeviceScanActivity.this);

		endDialog.setOkClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Errors while stopping the scan are only logged, so the exit steps below still
				// run.
				try {
					scanLeDevice(false);
					endDialog.dismiss();
				} catch (Exception e) {
					Log.e("doKeyFinish", e.toString());
				}

				moveTaskToBack(true);
				DeviceScanActivity.this.finish();
				// Killing the process ends everything in it, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}

		});

		// 취소
		endDialog.setCancelListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				endDialog.dismiss();
				return;
			}

		});
		endDialog.show();
	}

    /**
     * Builds the list, its adapter and the RSSI map, wires row taps, then starts the first scan;
     * scanLeDevice needs deviceList to exist.
     */
    private void populateList() {
        Log.d(TAG, "populateList");
        deviceList = new ArrayList<BluetoothDevice>();
        deviceAdapter = new DeviceAdapter(this, deviceList);
        devRssiValues = new HashMap<String, Integer>();
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(deviceAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);
        scanLeDevice(true);  // 스캔 시작
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Declining to turn Bluetooth on closes the scanner; any other result goes to the default
		// handling.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
            return;
        } else {
        	super.onActivityResult(requestCode, resultCode, data);
    	}
	}
    
    @Override
    protected void onResume() {
        super.onResume();

        // BLE가 켜져 있지 않으면 블루투스를 켤 수 있도록 요청
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
            	// The answer returns through onActivityResult with REQUEST_ENABLE_BT.
            	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                Log.d("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd", "connect");
            }
        }
        	
		// 저장된 기기 주소가 있으면 목록에 추가
		if (saveAddress != null) {
			Log.e("device scan", saveAddress);

			BluetoothDevice mdevice = mBluetoothAdapter
			.getRemoteDevice(saveAddress);
			addDevice(mdevice, 0);
		}

		scanLeDevice(true);  // onPause stopped the scan
		mEmptyList.setText(R.string.scanning);
    }

    @Override
    protected void onPause() {
        super.onPause();
    	// The list is emptied on pause and filled again by onResume and fresh scan results.
    	scanLeDevice(false);
        deviceList.clear();
        deviceAdapter.notifyDataSetChanged();
    }
	
    // 목록에서 선택한 장치의 이름과 주소를 결과로 돌려주고 종료
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        	Log.e("onclick", "onclick");
        	// position indexes deviceList directly because the adapter shows that same list in
        	// order.
        	final BluetoothDevice device = deviceList.get(position);
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			Intent mIntent = new Intent();
			mIntent.putExtra("DEVICE_NAME", device.getName());
        	mIntent.putExtra("DEVICE_ADDRESS", device.getAddress());
			setResult(RESULT_OK,mIntent);
			finish();
        }
    };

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
        // Stops delivery to the callback when the activity leaves the screen.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override  // Stop 안 누르고 액티비티 종료할 때
    protected void onDestroy() {
        super.onDestroy();
		if (mBluetoothAdapter == null) return;  // onCreate finished early: nothing was started
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		scanLeDevice(false);  // 스캔 중단
    }

	/**
	 * Enabling posts SCAN_START and raises the flag, starting a thread only if none runs;
	 * disabling stops the LE scan at once, clears the flag so the thread's loop ends after its
	 * current sleeps, and posts SCAN_STOP.
	 */
	private void scanLeDevice(final boolean enable) {
		try {
			if (enable) {
				mHandler.sendEmptyMessage(SCAN_START);
				if (deviceList.size() == 0) mEmptyList.setText(R.string.empty); //스캔 시작되면 다시 텍스트를 empty로 set
				// A thread still in its pass sees mScanning set again and keeps scanning. The flag is
				// set to 1 here before the thread starts and back to 0 when its run returns, so a new
				// thread starts only when none is running.
				mScanning = true;
				if(m_nConnectThreadSync==0) // 이미 스캔이 가동중이면 스캔 스레드가 또 가동되지 않도록 함
				{
					m_nConnectThreadSync = 1;
					DataScanThread m_DataScanThread = new DataScanThread();
					m_DataScanThread.setDaemon(true);
					m_DataScanThread.start();
				}

			} else {
				// Stopping here takes effect at once; the thread only calls startLeScan again
				// after checking mScanning.
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				mScanning = false;
				mHandler.sendEmptyMessage(SCAN_STOP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidateOptionsMenu();
	}
	
    // 블루투스 장치를 스캔할 때 찾은 장치의 신호 세기 추적용 콜백
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			byte[] scanRecord) {
		runOnUiThread(new Runnable() {
			public void run() {
				// With mConnected true every result is listed; otherwise the stored address
				// decides between listing and returning at once.
				if(mConnected) addDevice(device, rssi);  // 이미 연결 되어있는 경우 스캔만 돌린다.
				else if (searchAddress.isEmpty())
						// 연결 안 되어 있고 저장된 주소가 없는 경우
						addDevice(device, rssi);
				else {  // 저장된 주소가 있는 경우
					String address = device.getAddress();
					// A match returns the device even when its name is not RAINBOW or BLUECON,
					// since this path skips addDevice.
					if (address.equals(searchAddress)) {
						scanLeDevice(false);  // 스캔 중단
						Toast.makeText(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\u02fb\ufffd\ufffd\u01fe\ufffd \ufffd\u06b5\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u00f5\ufffd\ufffd\u0574\u03f4\ufffd", Toast.LENGTH_SHORT).show();

						// 장치의 이름과 MAC주소를 결과로 돌려줌
						Intent mIntent = new Intent();
						mIntent.putExtra("DEVICE_NAME",device.getName());
						mIntent.putExtra("DEVICE_ADDRESS",device.getAddress());
						setResult(RESULT_OK,mIntent);
						finish();
					}
					else {
						addDevice(device, rssi);
					}
				}
			}
		});
	}
};

	/**
	 * Created on the UI thread with the no-argument constructor, so button text changes run on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler() {  // 스캔 상태에 따라 버튼 텍스트 변경
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_START: cancelButton.setText(R.string.cancel); break;
			case SCAN_STOP: cancelButton.setText(R.string.scan); break;
			default: break;
			}
		} 
	};

	/**
	 * Waits 2 s, then while mScanning: stops the scan, waits 2 s, starts it if still flagged,
	 * waits 4 s; scanning thus starts about 4 s in and runs about 4 s of every 6 s cycle.
	 */
	public class DataScanThread extends Thread {
	    int count=0;

		public void run() {
			m_nConnectThreadSync = 1; // 스레드 가동 1 , 가동 확인용 변수

			try { // 스캔 시작 전 잠깐 쉰다
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			if (mBluetoothAdapter != null) {
				while (mScanning) {
					try {
						mBluetoothAdapter = null;
						mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mBluetoothAdapter.stopLeScan(mLeScanCallback); // 스캔 중단

					try { // 2초 쉰 뒤 스캔을 다시 시작한다.
						Thread.sleep(2000);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}

					if (mScanning) mBluetoothAdapter.startLeScan(mLeScanCallback); // 스캔 시작

					try { // 4초 이후에 다음 반복을 실행한다.
						Thread.sleep(4000);
					} catch (InterruptedException e4) {
						e4.printStackTrace();
					}
				}
				mScanning = false;
			}
			// Back to 0 so the next scanLeDevice(true) may start a fresh thread.
			m_nConnectThreadSync = 0; // 스레드 종료 0
		}
	}

    /**
     * Drops devices with no name, keeps only exact RAINBOW or BLUECON names, and adds each address
     * once; a repeat only updates its RSSI without notifying the adapter.
     */
    private void addDevice(BluetoothDevice device, int rssi) {
        boolean deviceFound = false;
        // 디바이스 이름이 없는 경우는 필요없는 장치로 판단하여 스캔 결과에서 제외
        if(device.getName() == null)
		   return;
        if(device.getName().equals(rainbow) || device.getName().equals(bluecon)) {
	        for (BluetoothDevice listDev : deviceList) {
	            if (listDev.getAddress().equals(device.getAddress())) {
	                deviceFound = true;
	                break;
	            }
	        }
	        devRssiValues.put(device.getAddress(), rssi);
	        if (!deviceFound) {
	        	deviceList.add(device);  // 찾은 장치 리스트에 넣어줌
	            // The empty-list text is hidden once the first device is added.
	            mEmptyList.setVisibility(View.GONE);
	            deviceAdapter.notifyDataSetChanged();  // 화면에 쫙 뿌려줌
	        }
        }
    }


    /**
     * Adapter over the shared device list, showing name, address and RSSI per row.
     */
    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BluetoothDevice> devices;
        LayoutInflater inflater;
		HashMap<String, String> map;

        public DeviceAdapter(Context context, List<BluetoothDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
			map = new HashMap<String, String>(); 
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg;
            // Reuses a recycled row when the ListView supplies one instead of inflating a new one.
            if (convertView != null) {
                vg = (ViewGroup) convertView;
            } else {
                vg = (ViewGroup) inflater.inflate(R.layout.device_element, null);
            }
            BluetoothDevice device = devices.get(position);
            TextView tvadd = ((TextView) vg.findViewById(R.id.address));
            TextView tvname = ((TextView) vg.findViewById(R.id.name));
            TextView tvpaired = (TextView) vg.findViewById(R.id.paired);
            TextView tvrssi = (TextView) vg.findViewById(R.id.rssi);


            // Every listed device has an RSSI entry, because addDevice stores it before adding to
            // the list. The byte cast leaves values in -128..127 unchanged. A value of 0, used for
            // the saved device added in onResume, shows no RSSI text.
            byte rssival = (byte) devRssiValues.get(device.getAddress()).intValue();
            if (rssival != 0) {
                tvrssi.setText("Rssi = " + String.valueOf(rssival));
            } else {
                tvrssi.setText("");
            }

            tvname.setText(device.getName());
            tvadd.setText(device.getAddress());
            // The saved device is highlighted; with saveAddress null, equals returns false and
            // every row gets the plain style.
            if(device.getAddress().equals(saveAddress) == true){
				tvname.setTextColor(Color.BLUE);
				tvname.setBackgroundColor(Color.parseColor("#FAF4C0"));
				tvadd.setTextColor(Color.BLUE);
				tvadd.setBackgroundColor(Color.parseColor("#FAF4C0"));
			}else{
				tvname.setTextColor(Color.WHITE);
				// Alpha 00 makes the background fully transparent, undoing a highlight left on a
				// reused row.
				tvname.setBackgroundColor(Color.parseColor("#00ffffff"));
				tvadd.setTextColor(Color.WHITE);
				tvadd.setBackgroundColor(Color.parseColor("#00ffffff"));
			}
            return vg;
        }
    }

	/**
	 * Full-screen, untitled dialog with a transparent window background and three image buttons;
	 * the cancel listener is shared by the cancel and the third button.
	 */
	public class endDialog extends Dialog {
		ImageView btn_ok;
		ImageView btn_cancel;
		ImageView btn_end;

		public endDialog(Context context) {
			super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
			setContentView(R.layout.dialog_end);
			// Dialog 배경을 투명 처리 해준다.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			btn_cancel = (ImageView) findViewById(R.id.pop_btn_cancel);
			btn_ok = (ImageView) findViewById(R.id.pop_btn_ok);
			btn_end = (ImageView) findViewById(R.id.pop_btn_ex);
		}

		// 확인 버튼 리스너 (설정)
		public void setOkClickListener(View.OnClickListener okListener) {
			btn_ok.setOnClickListener(okListener);

		}

		// 취소 버튼 리스너 (설정)
		public void setCancelListener(View.OnClickListener cancelListener) {

			btn_cancel.setOnClickListener(cancelListener);
			btn_end.setOnClickListener(cancelListener);
		}
	}
}
