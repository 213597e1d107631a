/*
 * Wraps Play's In-app Billing v3 service: it binds to it, then lists owned purchases, opens
 * purchase screens and consumes purchases. Each outcome goes to a listener as an IabResult
 * carrying Play's response code or ERROR. startSetup must succeed first, because the other calls
 * use mService, which onServiceConnected sets. Query and consume run as tasks posted to the main
 * looper. A purchase stays pending, held as one listener and a request code, until
 * handleActivityResult answers it.
 */
package com.zz.kk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

// Google Play In-app Billing v3
public class IabHelper {
    /**
     * Reported for failures the helper finds itself: a refused bind, a RemoteException, a refused
     * or cancelled purchase, or a bad signature. Play's own nonzero codes pass through unchanged.
     */
    static final int ERROR = -1000;
    Context mContext;
    String mSignatureBase64;
    boolean mDebugLog;
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Query and consume listeners run only once the main looper reaches the posted task, never
     * inside the call itself.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Only one purchase can be pending, because a new launchPurchaseFlow replaces both values and
     * an earlier unanswered listener is dropped.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }

    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }

    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Success is reported only from onServiceConnected, later on, while a refused bind reports
     * ERROR at once. A disconnect just clears mService.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                listener.onIabSetupFinished(result("Setup", 0));
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(result("Setup", ERROR));
        }
    }

    // A purchase that fails its signature check fails the query
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        mHandler.post(() -> {
            Inventory inventory = new Inventory();
            int response;
            try {
                // Only the first page Play returns is read, because the continuation token is null
                // and none is followed.
                Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                var data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                var signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                response = owned.getInt("RESPONSE_CODE");
                // The data and signature lists are paired by index, and the loop stops at the
                // first unverified purchase. For example, with RESPONSE_CODE 0 and two purchases
                // where the second is unsigned, the listener gets one purchase and -1000. A
                // nonzero code skips the loop and leaves the inventory empty.
                for (int i = 0; response == 0 && i < data.size(); i++) {
                    Purchase p = verified(data.get(i), signatures.get(i));
                    if (p == null) response = ERROR;
                    else inventory.mPurchases.add(p);
                }
            } catch (RemoteException e) {
                response = ERROR;
            }
            listener.onQueryInventoryFinished(result("Query", response), inventory);
        });
    }

    // The purchase screen answers through handleActivityResult
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        // Stored before the call so that both the screen's answer and the fallback below find this
        // listener.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        try {
            Bundle buy = mService == null ? null : mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
            if (buy != null && buy.getInt("RESPONSE_CODE") == 0) {
                PendingIntent screen = buy.getParcelable("BUY_INTENT");
                // The answer reaches the activity's onActivityResult, which has to pass it to
                // handleActivityResult.
                act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
        }
        // Not set up, refused by Play, or the screen failed
        handleActivityResult(requestCode, Activity.RESULT_CANCELED, null);
    }

    /**
     * Returns false and leaves the purchase pending when the code differs or nothing is pending.
     * Otherwise it answers once: a cancel, missing data or a failed signature check all give ERROR
     * and a null purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) return false;
        // Cleared before the callback, so a listener that starts another purchase keeps its new
        // registration.
        mPurchaseListener = null;
        Purchase purchase = resultCode != Activity.RESULT_OK || data == null ? null
                : verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        listener.onIabPurchaseFinished(result("Purchase", purchase != null ? 0 : ERROR), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        mHandler.post(() -> {
            int response;
            try {
                // Play's code is passed through as is, not mapped to ERROR.
                response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
            } catch (RemoteException e) {
                response = ERROR;
            }
            listener.onConsumeFinished(purchase, result("Consume", response));
        });
    }

    public void dispose() {
        mContext.unbindService(mServiceConn);
    }

    // Null unless the JSON's SHA1withRSA signature matches the public key
    Purchase verified(String json, String signature) {
        // The key is decoded and parsed on every call. Any exception, such as bad Base64, a null
        // argument or JSON that Purchase can't parse, gives null.
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            sig.update(json.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT)) ? new Purchase(json, signature) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Every outcome passes through here, so with debug logging each call logs one line such as
     * "Query: -1000" under the tag IabHelper.
     */
    IabResult result(String call, int response) {
        if (mDebugLog) Log.d("IabHelper", call + ": " + response);
        return new IabResult(response);
    }
}
