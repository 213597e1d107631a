// Stand-in for Google Play's In-app Billing v3 interface: only the calls IabHelper makes.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
    Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) throws RemoteException;
    Bundle getPurchases(int version, String pkg, String type, String continuationToken) throws RemoteException;
    int consumePurchase(int version, String pkg, String token) throws RemoteException;

    // Binds in this process only
    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // A plain cast; real AIDL stubs proxy remote binders.
            return (IInAppBillingService) binder;
        }
    }
}
