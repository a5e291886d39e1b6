/*
 * Shares a link with title, summary and image to QQ friends or Qzone through the Tencent SDK, and
 * reports the outcome with a toast. createInstance must be called with the app id first; until
 * then both share methods return without doing anything. Both share calls use the same listener.
 */
package share;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享到 QQ 好友 / QQ 空间
 */
public class MQQShare {
    private Activity activity;
    private Tencent tencent;

    public MQQShare(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces any earlier instance and also returns it to the caller.
     */
    public Tencent createInstance(String appId) {
        tencent = Tencent.createInstance(appId, activity);
        return tencent;
    }

    public void shareToQQ(String title, String summary, String targetUrl, String imageUrl, String appName) {
        if (tencent == null) {
            return;
        }
        Bundle params = createParams(title, summary, targetUrl, imageUrl);
        // Only QQ friend shares add appName; Qzone gets only the four common keys.
        params.putString("appName", appName);
        tencent.shareToQQ(activity, params, listener);
    }

    public void shareToQzone(String title, String summary, String targetUrl, String imageUrl) {
        if (tencent == null) {
            return;
        }
        tencent.shareToQzone(activity, createParams(title, summary, targetUrl, imageUrl), listener);
    }

    private Bundle createParams(String title, String summary, String targetUrl, String imageUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        return params;
    }

    /**
     * The field initializer runs before the constructor body, but activity is read only when a
     * callback fires, after construction.
     */
    private IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
        }
    };
}
