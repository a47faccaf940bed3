/*
 * Stand-in for the Alibaba cloud push SDK (com.alibaba.sdk.android.push), which no registry here
 * serves: the SDK's names and the signatures this app calls, nothing else.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
