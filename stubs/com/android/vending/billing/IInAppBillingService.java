// Stand-in for Google Play's in-app billing service interface (the IInAppBillingService AIDL).
// Only the members InAppBillingHelper calls; the service answers unpaid: no purchases owned, no
// buy intent.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    abstract class Stub {
        public static IInAppBillingService asInterface(IBinder obj) {
            return new IInAppBillingService() {
                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) {
                    Bundle owned = new Bundle();
                    owned.putInt("RESPONSE_CODE", 0);
                    owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    owned.putStringArrayList("INAPP_DATA_SIGNATURE", new ArrayList<String>());
                    return owned;
                }

                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    return 8; // BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                        String type, String developerPayload) {
                    Bundle buy = new Bundle();
                    buy.putInt("RESPONSE_CODE", 4); // BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
                    return buy;
                }
            };
        }
    }
}
