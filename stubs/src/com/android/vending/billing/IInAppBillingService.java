/*
 * Stand-in for the app store's in-app billing service contract (the store is not available here).
 *
 * Response codes used: 0 OK, 1 user canceled, 3 billing unavailable, 4 item unavailable,
 * 6 error, 7 item already owned, 8 item not owned.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Returns 0 when the given item type is supported for this API version.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * skusBundle holds "ITEM_ID_LIST" (ArrayList of String). The answer holds "RESPONSE_CODE" (int)
     * and "DETAILS_LIST" (ArrayList of String), each a JSON object with productId, title, price,
     * price_currency_code, description and period.
     */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE" (int) and "BUY_INTENT" (PendingIntent).
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * The answer holds "RESPONSE_CODE" (int), "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST"
     * (JSON objects with orderId, packageName, productId, purchaseTime, purchaseState,
     * developerPayload, purchaseToken) and "INAPP_DATA_SIGNATURE_LIST", all ArrayList of String.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /**
     * Returns 0 when the purchase with that token was consumed.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Local binder. Works within one process only: there is no Parcel/transact marshalling, so
     * asInterface finds the service through queryLocalInterface or not at all.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        public static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A binder from another process gives null here, whereas the AIDL-generated stub wraps
            // it in a Proxy that marshals the calls.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
