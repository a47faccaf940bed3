/*
 * Stand-in for the UMeng SDK (com.umeng.*), a sign-in and share service that no registry here
 * serves: the application context the SDK keeps, set by the first UMShareAPI.get.
 */
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {
    public static Context mContext;
}
