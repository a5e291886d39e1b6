/*
 * Shows a share/recommend screen whose share content comes from the server. On create it sets up
 * ShareSDK, sizes the banner, requests a QR code image, and listens for taps on the share button
 * and the share panel. The share button asks the server for share info. When that info arrives,
 * success() stores title, URL, image and text in fields, shows the panel and only then attaches
 * listeners to the platform rows. A tap on a row then sends those fields to QQ, Qzone, Weibo
 * (through OnekeyShare) or WeChat friends/moments. onActivityResult forwards results to the
 * Tencent instance so QQ shares can finish.
 */
package com.cyneza.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.ShareBean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.google.gson.JsonSyntaxException;
import com.tencent.tauth.Tencent;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.ShareConnect;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.MyApplication;

import share.MQQShare;

//推荐分享
public class RecommendActivity extends MyActivity implements MHttpUtils.HttpCallback{
    /**
     * Wrapper used for both QQ and Qzone shares; it also supplies the Tencent instance used in
     * onActivityResult.
     */
    private MQQShare qqShare;
    private Tencent tencent;//腾讯类

    /**
     * title, shareUrl and shareImg stay null until a successful SHARE_IMF response fills them.
     * content starts with a default text, which that response overwrites.
     */
    private String title;//标题
    private String content="分享内容";//内容
    private String shareUrl;//网站
    private String shareImg;//图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // ShareSDK is initialized before initData, so the SDK is set up before later getPlatform
        // calls.
        regToShareSDK();
        initData();
    }

    /** 初始化ShareSDK并开启新浪微博SSO */
    private void regToShareSDK() {
        ShareSDK.initSDK(this);
        Platform plat = ShareSDK.getPlatform(this,SinaWeibo.NAME);
        plat.SSOSetting(true);
    }

    @Override
    public int getStatusBarColor() {
        return 0xFFFFFF;
    }

    //初始化图片位置
    private void initBanner(){
        ImageView bannerImg = (ImageView) findViewById(R.id.banner_img);
        LinearLayout.LayoutParams bannerLayout = (LinearLayout.LayoutParams) bannerImg.getLayoutParams();
        int screenWidth = UsualTools.getScreenWidth(this);
        // Keeps an 18:11 width-to-height ratio with integer division, e.g. a width of 1080 gives
        // 1080*11/18 = 660.
        int height = screenWidth*11/18;
        bannerLayout.width = screenWidth;
        bannerLayout.height = height;
        bannerImg.setLayoutParams(bannerLayout);
    }

    private void setRListener(int id){
        ViewTools.setRelativeLayoutListener(this, id, this);
    }

    public void initData() {
        initBanner();
        // Only the panel itself and the share button get listeners here. The platform rows are
        // wired in success() once share data exists, so they cannot fire with empty fields.
        setRListener(R.id.share_layout);
        ViewTools.setButtonListener(this, R.id.share_btn, this);
        qqShare = new MQQShare(this);
        tencent = qqShare.createInstance("YOUR_QQ_APP_ID");
        // The response arrives in success() with requestCode QR_CODE.
        ShareConnect.getQRCode(this, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.wechat_layout://微信朋友
                Toast.makeText(this, "正在启动微信，请稍后", Toast.LENGTH_SHORT).show();
                shareToWeChat(0);
                break;
            case R.id.share_btn://分享页面点击
                // Does not open the panel directly. success() shows it after the share info is
                // parsed, and each press fetches the info again.
                ShareConnect.getShareImf(this, this);
                break;
            case R.id.share_layout://点击关闭
                // Tapping the panel hides it. Its row listeners stay attached, and the next
                // share-button press re-runs the fetch and shows it again.
                ViewTools.setGone(this, R.id.share_layout);
                break;
            case R.id.qq_layout:
                Toast.makeText(this, "正在启动QQ，请稍后", Toast.LENGTH_SHORT).show();
                // Uses the fields stored by the last successful SHARE_IMF response.
                qqShare.shareToQQ(title, content, shareUrl, shareImg, "出行助手");
                break;
            case R.id.qzone_layout:
                Toast.makeText(this, "正在启动QQ空间，请稍后", Toast.LENGTH_SHORT).show();
                qqShare.shareToQzone(title, content, shareUrl, shareImg);
                break;
            case R.id.weibo_layout:
                Toast.makeText(this, "正在启动新浪微博，请稍后", Toast.LENGTH_SHORT).show();
                showShare(true, SinaWeibo.NAME);
                break;
            case R.id.friend_group_layout:
                Toast.makeText(this, "正在启动朋友圈，请稍后", Toast.LENGTH_SHORT).show();
                shareToWeChat(1);
                break;
        }
        // Runs after every case, and also for ids not matched above, so the base class still sees
        // each click.
        super.onClick(v);
    }

    //发送请求到微信 flag：0为朋友，1为朋友圈
    private void shareToWeChat(int flag){
        // Both branches build the same webpage share from the stored fields. They differ only in
        // the target platform, Wechat for friends or WechatMoments for moments, and both use
        // Wechat.ShareParams.
        if(flag==0){//0为朋友
            Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareUrl);
            sp.setText(content);
            sp.setTitle(title);
            sp.setImageUrl(shareImg);
            wechat.share(sp);
        }else{//1朋友圈
            Platform wechat = ShareSDK.getPlatform(this, WechatMoments.NAME);
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setUrl(shareUrl);
            sp.setText(content);
            sp.setTitle(title);
            sp.setImageUrl(shareImg);
            wechat.share(sp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the Tencent SDK first so QQ/Qzone share callbacks get it, then to
        // the base class.
        tencent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void success(int requestCode, String result) {
        switch(requestCode){
            case ShareConnect.QR_CODE://二维码
                try {
                    JSONObject object = new JSONObject(result);
                    // The server's success flag is the boolean "code". When it is false, showMsg
                    // reports the server's message instead of loading the image.
                    boolean succeeded = object.getBoolean("code");
                    if(succeeded){
                        String imgUrl = object.getJSONObject("data").getString("img");
                        fb.display(findViewById(R.id.code_img), imgUrl);
                    }else{
                        showMsg(object);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks "code", "data" or "img".
                    UsualTools.showDataErrorToast(this);
                }
                break;
            case ShareConnect.SHARE_IMF://获取分享信息
                Log.i("dali", "分享信息="+result);
                // As in the QR branch, a malformed or empty body ends in the data error toast.
                ShareBean shareBean;
                try {
                    shareBean = MyApplication.getGson().fromJson(result, ShareBean.class);
                } catch (JsonSyntaxException e) {
                    shareBean = null;
                }
                if (shareBean == null) {
                    UsualTools.showDataErrorToast(this);
                    break;
                }
                if(shareBean.code){
                    // Overwrites all four share fields at once, including the default content
                    // text.
                    title = shareBean.data.title;
                    shareUrl = shareBean.data.url;
                    shareImg = shareBean.data.img;
                    content = shareBean.data.content;

                    // The rows are re-registered on every successful fetch, so repeated presses
                    // simply register the same listeners again.
                    ViewTools.setVisible(this, R.id.share_layout);
                    setRListener(R.id.qq_layout);
                    setRListener(R.id.qzone_layout);
                    setRListener(R.id.weibo_layout);
                    setRListener(R.id.wechat_layout);
                    setRListener(R.id.friend_group_layout);
                }else{
                    // On a false code nothing is stored, and the server's msg is shown instead.
                    UsualTools.showShortToast(this, shareBean.msg);
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int errorNo, Throwable throwable,
                     String errorResponse) {
        // Both requests (QR code and share info) end here on network failure with the same toast.
        UsualTools.showNetErrorToast(getApplicationContext());
    }

    /** 新浪微博分享 */
    private void XinLangWeiboShare() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setText("测试分享的文本");

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, Throwable throwable) { }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) { }

            @Override
            public void onCancel(Platform platform, int action) { }
        }); // 设置分享事件回调
        // 执行分享
        weibo.share(sp);
    }

    /** 一键分享 */
    private void showShare(boolean silent, String platform) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(title);
        oks.setUrl(shareUrl);
        oks.setText(content);
        oks.setImageUrl(shareImg);
        // Dialog mode is used, and SSO is disabled during authorization for this share.
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // With a platform name, OnekeyShare targets that platform. With null, the platform choice
        // is left to OnekeyShare.
        if(null != platform) {
            oks.setPlatform(platform);
        }
        oks.show(this);
    }
}
