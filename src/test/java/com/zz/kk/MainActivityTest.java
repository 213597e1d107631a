/*
 * Robolectric tests drive MainActivity against a PlayBillingService bound in process. They check
 * outcomes through the log lines that IabHelper and the Unity messages write. start() registers
 * the service, builds the activity and drains the main looper so that setup completes. Tests then
 * call the activity's Unity-facing methods and idle again before asserting, because query and
 * consume run as posted tasks.
 */
package com.zz.kk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;
import com.zz.kk.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String OWNED = "{'purchaseToken':'t1','developerPayload':'order-1'}";
    Application app = RuntimeEnvironment.getApplication();
    PlayBillingService play = new PlayBillingService(app);
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        // Registered before setup(), so the bind made while the activity starts gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Play"), play);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Drains the main looper so that work queued during start-up has run before a test goes
        // on.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String log(String tag) {
        String lines = "";
        // Joins the tag's messages in logging order, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines += item.msg + "\n";
        return lines;
    }

    @Test
    public void appStartLaunchAndChannelId() {
        start();
        activity.getChannelId();
        assertEquals("FacebookSdk.sdkInitialize Start \nFacebookSdk.sdkInitialize  End  \nstand-in\n", log("facebook") + log("facebook "));
        assertEquals("Setup: 0\nU3dReceiverObj.getChannleId(Android_Google)\n", log("IabHelper") + log("Unity"));
    }

    @Test
    public void queryInventoryRefusesUnsignedPurchase() {
        start();
        activity.QueryInventoryAsync();
        idle();
        // The first query sees nothing owned and logs 0. The purchase added here comes back with
        // an empty signature, so verification fails and the second query logs -1000.
        play.own("t1", OWNED);
        activity.QueryInventoryAsync();
        idle();
        assertEquals("Setup: 0\nQuery: 0\nQuery: -1000\n", log("IabHelper") + log("Unity"));
    }

    @Test
    public void withoutPlaySetupFailsAndQueryIsSilent() {
        // The bind action is unbindable, so bindService returns false and setup reports -1000 at
        // once, and the later query adds nothing under IabHelper.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        start();
        activity.QueryInventoryAsync();
        idle();
        assertEquals("Setup: -1000\n", log("IabHelper"));
    }

    @Test
    public void buyItemFailsWhenCancelledOrUnsigned() {
        start();
        activity.BuyItem("order-1", "gems_100");
        assertEquals(MainActivity.RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        activity.onActivityResult(1, Activity.RESULT_OK, null); // not the helper's: still pending
        assertEquals("", log("Unity"));
        // Cancelling the matching request reports the first failure and clears the pending
        // listener.
        activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        activity.BuyItem("order-1", "gems_100");
        // RESULT_OK data without a signature fails verification, which gives the second failure.
        activity.onActivityResult(MainActivity.RC_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", OWNED));
        assertEquals("U3dReceiverObj.ReceivePurchaseFail()\n".repeat(2), log("Unity"));
    }

    @Test
    public void consumeDropsPurchaseAndFailsOnceConsumed() throws Exception {
        start();
        play.own("t1", OWNED);
        // The empty signature does not matter here, since consuming uses only the token t1.
        Purchase purchase = new Purchase(OWNED, "");
        activity.PurchaseLst.add(purchase);
        activity.PurchaseLst.add(purchase);
        // The first consume removes t1 and logs 0. The second finds nothing owned and logs Play's
        // 8, yet the list still ends empty.
        activity.UnitySendConsumeAsync("order-1");
        idle();
        activity.UnitySendConsumeAsync("order-1");
        idle();
        assertEquals(0, activity.PurchaseLst.size());
        assertEquals("Setup: 0\nConsume: 0\nConsume: 8\n", log("IabHelper"));
    }

    @Test
    public void destroyDisposesHelper() {
        start();
        controller.destroy();
        // Destroying the activity clears mHelper and unbinds the single connection that setup
        // made.
        assertEquals(null, activity.mHelper);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
