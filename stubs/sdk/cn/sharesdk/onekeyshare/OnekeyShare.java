// Stand-in for ShareSDK's one-key share: show() shares a web page straight to the chosen platform
// (no dialog); without a platform the share is recorded with platform null.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private String platform;

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        params.setShareType(Platform.SHARE_WEBPAGE);
        (platform == null ? new Platform(null) : ShareSDK.getPlatform(platform)).share(params);
    }
}
