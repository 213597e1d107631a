// Stand-in for Google Play's billing service: unpaid; only a test's own() adds a purchase, unsigned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PlayBillingService extends IInAppBillingService.Stub {
    Context mContext;
    HashMap<String, String> mOwned = new HashMap<>();

    public PlayBillingService(Context context) {
        mContext = context;
    }

    public void own(String token, String json) {
        mOwned.put(token, json);
    }

    /**
     * Unlike Google Play, this stub sets no RESPONSE_CODE here or in getPurchases, so the helper
     * reads Bundle.getInt's default of 0, a success.
     */
    public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    public Bundle getPurchases(int version, String pkg, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(mOwned.size(), "")));
        return bundle;
    }

    public int consumePurchase(int version, String pkg, String token) {
        return mOwned.remove(token) != null ? 0 : 8; // 8: not owned
    }
}
