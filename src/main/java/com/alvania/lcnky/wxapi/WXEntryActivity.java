/*
 * Subclasses the social SDK's WeChat callback activity without adding or overriding anything.
 */
package com.alvania.lcnky.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
