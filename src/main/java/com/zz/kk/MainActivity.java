/*
 * Connects Unity to in-app billing through IabHelper. Unity calls the public methods by name,
 * IabHelper does the work asynchronously, and the listener fields report back with
 * UnitySendMessage to the object "U3dReceiverObj". onCreate starts setup, which sets isSuccess.
 * onActivityResult hands results to mHelper first. Purchases that carry an orderId wait in
 * PurchaseLst until Unity asks for them to be consumed. onDestroy disposes and nulls mHelper, and
 * each listener checks for that null.
 */
package com.zz.kk;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.unity3d.player.UnityPlayer;
import com.zz.kk.util.IabHelper;
import com.zz.kk.util.IabResult;
import com.zz.kk.util.Inventory;
import com.zz.kk.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    static final String ChannelId = "Android_Google";//渠道Id
    /**
     * These keys are shared by the inventory and purchase messages, so the Unity side must read
     * these exact spellings.
     */
    static final String KEY_GOOGLE_PURCHASE_DATA      = "GooglePurchaaseData";          // 购买数据
    static final String KEY_GOOGLE_PURCHASE_SIGNATURE = "GooglePurchaaseSignature";    // 购买数据签名
    static final String KEY_GOOGLE_ORDER_ID           = "GooglePurchaaseOrderId";        // 订单Id
    /**
     * This request code is passed to launchPurchaseFlow and comes back through onActivityResult.
     */
    static final int RC_REQUEST = 10001; // 购买请求

    /**
     * Only the setup callback sets this. While it stays false, QueryInventoryAsync does nothing.
     */
    private boolean isSuccess = false;
    IabHelper mHelper;
    /**
     * Holds purchases from BuyItem until a consume callback removes them. UnitySendConsumeAsync
     * searches it by developer payload.
     */
    List<Purchase> PurchaseLst = new ArrayList<Purchase>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnpTdI7JP4MR+kC1RrnXv9pALSuFXdxFOmTllXVoewww8H5LVfxcHUCpH4xDjlJydH4yo11lWRtCN+Qy2iVnLp19yNYAgyv1p+pqsQEITyXUOTu60O5Lfo1QH23nigmiSy4m3BzVWbDxRclAMM1JjWrzhiw8Q2KBPEakut0FqEZY+4vdM0pQ99XvT9Dyk/vHO2CDrVzobqpQqa4/HY1TAxGxxzJN3iXdUFJ6FulogUpcJgGAFpb+Y8e7i7x699xcZHLRZjsMdKPy8QiuQlpvJ6HYWx4tt6mFdepW65hY74/ros7IMqJdhR7scP8thsgxAQHk4hABR7wcShI9gbZQ3SwIDAQAB";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        // Setup finishes asynchronously. If it fails, isSuccess stays false.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                // The null check covers onDestroy running before setup completes.
                if (result.isSuccess() && (mHelper != null)) {
                    isSuccess = true;
                }
            }
        });

        Log.e("facebook ",FacebookSdk.getSdkVersion());

    }  

    /**
     * unity调原生方法，用于获得自己的渠道ID
     */
    public void getChannelId() {
        // The method name string must match the Unity receiver's method exactly.
        UnityPlayer.UnitySendMessage("U3dReceiverObj", "getChannleId", ChannelId);
    }

    /**
     * unity调原生方法，用于查询未消耗的订单
     */
    public void QueryInventoryAsync() {
        // If setup has not succeeded, Unity gets no reply at all.
        if (isSuccess) {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {
            // On failure or after disposal, Unity is sent nothing.
            if (mHelper == null || result.isFailure()) return;

            //获取已拥有的未被消耗的订单
            List<Purchase> purchaseLst = inventory.getAllPurchases();
            System.out.println("处理未消耗的订单  ，purchaseLst = " + purchaseLst.size());
            // Each owned purchase is consumed right away and reported at once, without waiting for
            // the asynchronous consume result. These purchases are never added to PurchaseLst.
            for (Purchase p : purchaseLst) {
                if (p == null) {
                    continue;
                }

                //消耗单个商品（消耗结果：mConsumeFinishedListener）
                mHelper.consumeAsync(p, mConsumeFinishedListener);

                //填充要发送给unity的内容
                JSONObject jo = new JSONObject();
                try {
                    // The developer payload holds the orderId that Unity passed to BuyItem.
                    jo.put(KEY_GOOGLE_ORDER_ID, p.getDeveloperPayload());
                    jo.put(KEY_GOOGLE_PURCHASE_DATA, p.getOriginalJson());
                    jo.put(KEY_GOOGLE_PURCHASE_SIGNATURE, p.getSignature());
                } catch (JSONException e) {
                    // If a put fails, the later fields are skipped and a partial object is still
                    // sent.
                    e.printStackTrace();
                }

                // 把订单信息发给unity
                UnityPlayer.UnitySendMessage("U3dReceiverObj", "ReceiveGooglePurchase", jo.toString());
            }
        }
    };

    /**
     * unity调原生方法，用于购买商品
     */
    public void BuyItem(String orderId, String productId) {

        // orderId becomes the purchase's developer payload. UnitySendConsumeAsync later matches
        // against it.
        mHelper.launchPurchaseFlow(this, productId, RC_REQUEST,
                mPurchaseFinishedListener, orderId);
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener  = new IabHelper.OnIabPurchaseFinishedListener() {
        //购买回调
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            //购买失败（mHelper对象是否被销毁，购买是否成功）
            if (mHelper == null) {
                // Both failure paths send an empty string, so Unity cannot tell the causes apart.
                UnityPlayer.UnitySendMessage("U3dReceiverObj", "ReceivePurchaseFail", "");
                return;
            }

            if (result.isFailure()) {
                UnityPlayer.UnitySendMessage("U3dReceiverObj", "ReceivePurchaseFail", "");
                return;
            }

            //购买成功,把purchase里的数据发给unity
            if (purchase != null) {
                // The purchase is added before any consume, so the consume listener can remove it.
                PurchaseLst.add(purchase);
                //没有订单号的订单直接消耗
                if (purchase.getDeveloperPayload().isEmpty()) {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }

                //填充要发送给unity的内容
                JSONObject jo = new JSONObject();
                try {
                    jo.put(KEY_GOOGLE_ORDER_ID, purchase.getDeveloperPayload());
                    jo.put(KEY_GOOGLE_PURCHASE_DATA, purchase.getOriginalJson());
                    jo.put(KEY_GOOGLE_PURCHASE_SIGNATURE, purchase.getSignature());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage("U3dReceiverObj", "ReceiveGooglePurchase", jo.toString());
            } else {
                // A successful result with no Purchase is reported as a failure.
                UnityPlayer.UnitySendMessage("U3dReceiverObj", "ReceivePurchaseFail", "");
            }
        }
    };

    /**
     * 消耗结果回调
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // result is not consulted. With a live helper, the purchase leaves PurchaseLst
            // whenever this runs.
            if (mHelper == null) return;
            System.out.println("订单消耗成功！！！！！！");
            //从待消耗列表中移除该订单
            if(purchase != null){
                PurchaseLst.remove(purchase);
            }
        }
    };

    /**
     * unity调原生方法，消耗指定订单号的订单
     */
    public void UnitySendConsumeAsync(String orderId) {

        System.out.println("订单消耗开始！！！！！！" + orderId);
        // Only the first matching entry is consumed. An unknown orderId does nothing and sends
        // Unity no reply.
        for(Purchase v : PurchaseLst){
            if (v.getDeveloperPayload().equals(orderId)) {
                mHelper.consumeAsync(v, mConsumeFinishedListener);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("Magic", "onActivityResult(" + requestCode+","+resultCode+"," + data);
        if (mHelper != null) {
            // false means the result does not belong to the billing flow.
            if(!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                //不是google内购程序的回调，则调用父类方法
                super.onActivityResult(requestCode, resultCode, data);

            }else {
                Log.d("Magic", "onActivityResult handled by IABUtil.");
                //是google内购程序的回调，且已经处理
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            // mHelper is disposed and then nulled, so any late callback returns early.
            mHelper.dispose();
            mHelper = null;
        }
    }
}
