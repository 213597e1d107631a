/*
 * Keeps a purchase's raw JSON and signature, and parses the JSON once in the constructor, which
 * throws JSONException on malformed text. The getters read purchaseToken and developerPayload and
 * give an empty string when either is absent.
 */
package com.zz.kk.util;

import org.json.JSONException;
import org.json.JSONObject;

// A purchase as Google Play reports it
public class Purchase {
    String mOriginalJson;
    String mSignature;
    JSONObject mJson;

    public Purchase(String json, String signature) throws JSONException {
        mOriginalJson = json;
        mSignature = signature;
        mJson = new JSONObject(json);
    }

    public String getDeveloperPayload() { return mJson.optString("developerPayload"); }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
    public String getToken() { return mJson.optString("purchaseToken"); }
}
