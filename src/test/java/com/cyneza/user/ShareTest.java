/*
 * Tests of the invite screen. With an account, its QR image is decoded with ZXing and has to hold
 * the share page built from the user id. Then all five platform rows are clicked. Shares recorded
 * by ShareSDK and by Tencent after the counts taken beforehand have to carry that page, in the
 * order clicked. Without an account, both the code and the share are refused, and the platform
 * panel stays hidden.
 */
package com.cyneza.user;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyneza.user.person.RecommendActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ShareTest extends AppTestBase {

    /** The invite screen shows a QR code of the user's own link and shares the invite page to every platform. */
    @Test
    public void showsQrCodeAndSharesEverywhere() throws Exception {
        String user = loggedInUser();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.bonus_text);
        final RecommendActivity invite = next(home, RecommendActivity.class);
        waitFor("QR code", () -> ((ImageView) invite.findViewById(R.id.code_img)).getDrawable() != null);
        String page = "http://api.rideapp.example/share/" + user;
        // The drawable's bitmap is read into ARGB pixels, in rows of qr.getWidth(), so
        // RGBLuminanceSource can build the luminance ZXing decodes.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.code_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(page, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        click(invite, R.id.share_btn);
        waitFor("platforms", () -> invite.findViewById(R.id.share_layout).getVisibility() == View.VISIBLE);
        // Counts taken before the clicks, so only shares made by this test are checked.
        int before = ShareSDK.getShared().size(), qqBefore = Tencent.getShared().size();
        // The first three rows go through ShareSDK and the last two through Tencent; each recorded
        // list is checked against its own order.
        for (int platform : new int[]{R.id.wechat_layout, R.id.friend_group_layout, R.id.weibo_layout,
                R.id.qq_layout, R.id.qzone_layout}) {
            click(invite, platform);
        }
        waitForToast("分享成功");
        List<String> platforms = new ArrayList<>();
        // Only entries added after before are read, and each must link the page with the title
        // "邀请好友注册".
        for (Platform.ShareParams shared : ShareSDK.getShared().subList(before, ShareSDK.getShared().size())) {
            assertEquals(page, shared.getUrl());
            assertEquals("邀请好友注册", shared.getTitle());
            platforms.add(shared.getPlatform());
        }
        assertEquals("[Wechat, WechatMoments, SinaWeibo]", platforms.toString());
        platforms.clear();
        // The QQ side records Bundles, where the link is under "targetUrl" and the platform is
        // under "share_to".
        for (Bundle shared : Tencent.getShared().subList(qqBefore, Tencent.getShared().size())) {
            assertEquals(page, shared.getString("targetUrl"));
            platforms.add(shared.getString("share_to"));
        }
        assertEquals("[qq, qzone]", platforms.toString());

        // Clicking the panel itself hides it again.
        click(invite, R.id.share_layout);
        assertEquals(View.GONE, invite.findViewById(R.id.share_layout).getVisibility());
    }

    /** Without an account the server refuses the QR code and the share, and the platforms stay hidden. */
    @Test
    public void refusedWithoutAccount() throws Exception {
        // No loggedInUser here, so the screen runs without an account.
        final RecommendActivity invite = start(RecommendActivity.class);
        waitForToast("请先登录");
        // Clears the recorded toasts, so the second "请先登录" wait has to be met by the share click.
        ShadowToast.reset();
        click(invite, R.id.share_btn);
        waitForToast("请先登录");
        assertNull(((ImageView) invite.findViewById(R.id.code_img)).getDrawable());
        assertEquals(View.GONE, invite.findViewById(R.id.share_layout).getVisibility());
    }
}
