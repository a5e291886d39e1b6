// Stand-in for the QQ SDK: no QQ app; a share to QQ or Qzone is kept in getShared() (a copy of the
// caller's Bundle plus "share_to" = "qq" or "qzone") and reports onComplete to the listener (main looper).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    private static final List<Bundle> shared = new ArrayList<Bundle>();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /**
     * Empty here; in the QQ SDK this passes the QQ app's answer to the listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** 做过的分享，先后为序 */
    public static List<Bundle> getShared() {
        return shared;
    }

    private static void share(String target, Bundle params, final IUiListener listener) {
        Bundle copy = new Bundle(params);
        copy.putString("share_to", target);
        shared.add(copy);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(new JSONObject());
                }
            });
        }
    }
}
