/*
 * Runs MainActivity through the calls in the unity.calls property. The calls are separated by
 * semicolons, and each is a method name followed by space-separated string arguments, as in
 * "BuyItem order-1 gems_100". The looper is idled after every call.
 */
package com.zz.kk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

// Plays Unity and a device with Play: makes the calls in -Dunity.calls
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        MainActivityTest device = new MainActivityTest();
        device.start();
        IntentSenderRequest answered = null;
        for (String call : System.getProperty("unity.calls").split(";")) {
            String[] words = call.trim().split(" +");
            for (Method m : MainActivity.class.getMethods()) {
                // Every public method with that name gets the remaining words as String arguments,
                // and an unknown name calls nothing.
                if (m.getName().equals(words[0])) m.invoke(device.activity, (Object[]) Arrays.copyOfRange(words, 1, words.length));
            }
            MainActivityTest.idle();
            // Nothing is paid, so each purchase screen is cancelled
            IntentSenderRequest request = shadowOf(device.activity).getLastIntentSenderRequest();
            // Compared by identity, so a screen that was already cancelled is not answered again
            // when a later call opens none.
            if (request != null && request != answered) {
                answered = request;
                device.activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
            }
        }
        device.controller.destroy();
    }
}
