// Stand-in for the Weibo SDK (old v3 API): no Weibo app to sign in with; authorize() answers onCancel()
// on the main looper.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Always cancels; the SDK opens a Weibo sign-in.
     */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
