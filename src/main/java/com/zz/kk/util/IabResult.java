package com.zz.kk.util;

// A billing call's result: response 0 is success
public class IabResult {
    /**
     * Play's response code or ERROR; any nonzero value is a failure.
     */
    int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
