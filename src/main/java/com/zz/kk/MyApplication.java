/*
 * Initializes the Facebook SDK once, when the application process starts, and logs before and
 * after the call.
 */
package com.zz.kk;

import android.app.Application;
import android.util.Log;

import com.facebook.FacebookSdk;

public class MyApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        Log.e("facebook","FacebookSdk.sdkInitialize Start ");
        FacebookSdk.sdkInitialize(this);
        Log.e("facebook","FacebookSdk.sdkInitialize  End  ");
    }
}
