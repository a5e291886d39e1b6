/*
 * Wraps the Weibo SDK for one activity. register saves the app key, starts single sign-on
 * authorization with this object as the listener, and creates and registers the share API.
 * shareWeibo then sends text and an image through that API, so register must run first. The auth
 * callbacks save a valid token and show a toast for each outcome.
 */
package share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import weiboUtil.AccessTokenKeeper;
import weiboUtil.Constants;

public class MWeiboShare implements IWeiboHandler.Response,WeiboAuthListener{
	private Activity activity;
	private Oauth2AccessToken mAccessToken;
	public MWeiboShare(Activity activity){
		this.activity=activity;
	}
	/** 微博分享接口实例 */
	private IWeiboShareAPI  mWeiboShareAPI;
	public IWeiboShareAPI register(String appkey) {
		// Writes into the shared static key, so other code that reads it later gets this value.
		Constants.APP_KEY=appkey;
		AuthInfo authInfo = new AuthInfo(activity, Constants.APP_KEY, "http://www.sina.com", "");
		SsoHandler ssoHandler = new SsoHandler(activity, authInfo);
		// Authorization only starts here; its result comes back later through onComplete, onCancel
		// or onWeiboException.
		ssoHandler.authorize(this);
		// 创建微博实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, Constants.APP_KEY);
		mWeiboShareAPI.registerApp();
		return mWeiboShareAPI;
	}
	/**
	 * 分享到微博
	 * @param content
	 */
	public void shareWeibo(String content,String shareUrl,Bitmap bitmap) {
		WeiboMultiMessage weiboMessage =  new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		// The link goes on its own line after the text, so "Hi" and "u" become "Hi\nu".
		textObject.text = content+"\n"+shareUrl;
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		weiboMessage.imageObject = imageObject;
		 SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds, as text, tags this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// If register was never called, mWeiboShareAPI is still null and this line throws.
		mWeiboShareAPI.sendRequest(activity, request );
	}
	//授权返回
	@Override
	public void onComplete(Bundle values) {
		System.out.println("onComplete");
		// 从 Bundle 中解析 Token
		mAccessToken = Oauth2AccessToken.parseAccessToken(values);
		// Only a valid token is saved; otherwise the "code" value from the bundle is printed and a
		// failure toast is shown.
		if (mAccessToken.isSessionValid()) {
			Toast.makeText(activity, "授权成功", 1000).show();
			//写入保存到预置文件
			AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
		} else {
			// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
			String code = values.getString("code");
			System.out.println(code);
			Toast.makeText(activity, "授权失败", 1000).show();
		}
	}

	@Override
	public void onCancel() {
		System.out.println("onCancel");
		Toast.makeText(activity, "取消授权", 1000).show();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only logs; the share result in baseResp is not read.
		System.out.println("onResponse");
	}


}
