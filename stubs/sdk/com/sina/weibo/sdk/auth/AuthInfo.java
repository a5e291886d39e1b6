// Stand-in for the Weibo SDK (old v3 API): app key, redirect URL and scope for sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    /**
     * Arguments are dropped; the SDK keeps them.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
