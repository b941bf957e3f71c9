// Stand-in for the Play Store's in-app billing service interface (version 3), which this machine
// lacks: the calls that IabHelper makes, and a Stub that finds a service living in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    String RESPONSE_CODE = "RESPONSE_CODE";
    String BUY_INTENT = "BUY_INTENT";
    String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact and no Proxy, so a binder from
     * another process serves no calls.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind binder when it lives in this process; null otherwise. */
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
