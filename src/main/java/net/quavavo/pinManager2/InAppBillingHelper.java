/*
 * Wraps Google Play in-app billing for one activity, using both a direct binding to the billing
 * service, mService, and an IabHelper. The constructor binds the service and starts IabHelper
 * setup. When setup finishes, and after each successful purchase, AlreadyPurchaseItems fetches the
 * owned in-app purchases and consumes each one, so the items can be bought again. buy asks the
 * service for a purchase intent and, if one comes back, starts the flow through mHelper, whose
 * activity result is passed in through activityResult. Subclasses supply addInventory, which runs
 * after a successful purchase and before the consumption step.
 */
package net.quavavo.pinManager2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import net.quavavo.pinManager2.bookshelf.ble.util.IabHelper;
import net.quavavo.pinManager2.bookshelf.ble.util.IabResult;
import net.quavavo.pinManager2.bookshelf.ble.util.Inventory;
import net.quavavo.pinManager2.bookshelf.ble.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InAppBillingHelper {
	/**
	 * Request code the purchase flow is started with in buy.
	 */
	public static final int REQEUST_INAPP = 1;
	public static final String TAG = "InAppHelper";

	// 결제를 진행할 액티비티
	private Activity mActivity;
	// public key 저장
	private String mPublicKey;
	// android service
	private IInAppBillingService mService;
	private IabHelper mHelper;
	private String pckname;
	private Inventory mInventory;
	private ArrayList<String> mOwnedItems = new ArrayList<String>();
	/**
	 * Billing API version sent with every service call in this class.
	 */
	private int apiversion = 3;

	/**
	 * mService is non-null only while the service is bound; AlreadyPurchaseItems and buy call it
	 * directly, so they need the connection to be up.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};
		// Callback when a purchase is finished
		IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = 
				new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				Log.e("result test",""+result.getMessage());
				// Only success is acted on: a fixed message with the purchase's developer payload
				// is shown, then addInventory records the purchase before AlreadyPurchaseItems
				// consumes it.
				if (result.isSuccess()) {
					Toast.makeText(mActivity, 
							"\ufffd\ufffd\ufffd\u017f\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd. \ufffd\ufffd\ufffd\u06b5\ufffd : "
							+ info.getDeveloperPayload(), Toast.LENGTH_LONG).show();
					addInventory();
					AlreadyPurchaseItems();
				}
			}
		};
	/*
	 * 생성자
	 * publickey = 구글스토어와 본앱을 연결하는 역할로 api console에서 
	 * 받아와야 함.
	 */
	public InAppBillingHelper(Activity activity, String publickey) {
		mActivity = activity;
		mPublicKey = publickey;
		pckname = mActivity.getPackageName();
		// Creating a helper therefore starts both the service binding and the IabHelper setup at
		// once.
		init();
	}
	/**
	 * 결제 서비스에 바인드하고 IabHelper를 설정한다.
	 */
	public void init() {
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind to the Play Store app's billing service.
		serviceIntent.setPackage("com.android.vending");
		mActivity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		mHelper = new IabHelper(mActivity, mPublicKey);
	
		mHelper.enableDebugLogging(true);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {

					/*
					 * 설정하는 동안 문제가 발생됨.
					 */
					Toast.makeText(mActivity, "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG)
							.show();
				}
				// Runs whether or not setup succeeded, after the failure toast in that case, and
				// relies on onServiceConnected having already set mService.
				AlreadyPurchaseItems();
			}
		});

	}
	/**
	 * Hook the subclass fills in to record a purchase; it runs on each successful purchase, just
	 * before the owned items are consumed.
	 */
	public abstract void addInventory();
	/**
	 * 결제 서비스 연결 해제
	 */
	public void destroy() {
		// Unbinds only while the service is connected.
		if (mService != null) {
			mActivity.unbindService(mServiceConn);
		}
	}

	public void AlreadyPurchaseItems() {
		try {
			// Asks for owned purchases of type inapp with a null continuation token, so only the
			// first batch the service returns is handled.
			Bundle ownedItems = mService.getPurchases(apiversion, pckname, "inapp",
					null);
			int response = ownedItems.getInt("RESPONSE_CODE");
			// Response 0 means success; any other code leaves the purchases untouched.
			if (response == 0) {
				ArrayList<String> purchageDataList = ownedItems
						.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> ownedSkus = ownedItems
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> signatureList = ownedItems
						.getStringArrayList("INAPP_DATA_SIGNATURE");
				String continuationToken = ownedItems
						.getString("INAPP_CONTINUATION_TOKEN");
				String[] tokens = new String[purchageDataList.size()];
				// The three lists are read in parallel by index. Each purchase's JSON supplies its
				// purchaseToken, which consumePurchase uses to consume that purchase; a JSON error
				// ends the loop at that purchase.
				for (int i = 0; i < purchageDataList.size(); i++) {
					String purchaseData = purchageDataList.get(i);
					String signature = signatureList.get(i);
					String sku = ownedSkus.get(i);
					JSONObject o = new JSONObject(purchaseData);
					tokens[i] = o.getString("purchaseToken");
					mService.consumePurchase(apiversion, pckname,tokens[i]);
				
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * item is the product id, and bookcode is passed to the service as the developer payload.
	 */
	public void buy(String item,String bookcode) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(apiversion, pckname,
					item, "inapp", bookcode);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			// A null BUY_INTENT shows a fixed toast instead of starting the flow.
			if (pendingIntent != null) {
				mHelper.launchPurchaseFlow(mActivity, pckname, REQEUST_INAPP,
						mPurchaseFinishedListener);
				
			} else {
				Toast.makeText(mActivity, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.", Toast.LENGTH_LONG).show();
			}
		} catch (RemoteException e) {
			Toast.makeText(mActivity, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd(1)", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
		// Returns early when mHelper is null; otherwise the result is handed to mHelper to finish
		// the flow started in buy.
		if (mHelper == null) return;
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)){
		}
	}
}
