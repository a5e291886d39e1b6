/*
 * Handles payment results returned by the WeChat SDK. onCreate and onNewIntent hand the launching
 * intent to the IWXAPI object, which calls back onReq or onResp. onResp logs the response fields,
 * shows a toast, records the outcome in the static PayActivity.paySuccess flag, and then finishes.
 */
package com.cyneza.user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cyneza.user.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.UsualTools;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);
    }


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent() calls return this newer intent when the existing
		// activity is reused rather than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		 UsualTools.showPrintMsg("req");
	}

	@Override
	public void onResp(BaseResp baseResp) {
		
		UsualTools.showPrintMsg("errCode=" + String.valueOf(baseResp.errCode));
		UsualTools.showPrintMsg("errStr=" + String.valueOf(baseResp.errStr));
		UsualTools.showPrintMsg("openId=" + String.valueOf(baseResp.openId));
		UsualTools.showPrintMsg("transaction=" + String.valueOf(baseResp.transaction));
		
		// Only these three codes set the flag. Any other code leaves paySuccess unchanged and
		// shows no toast.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			UsualTools.showShortToast(this, "支付成功");
			PayActivity.paySuccess = true;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			UsualTools.showShortToast(this, "取消支付");
			PayActivity.paySuccess = false;
			break;
		case BaseResp.ErrCode.ERR_COMM:
			UsualTools.showShortToast(this, "支付失败");
			PayActivity.paySuccess = false;
			break;
		}
		
		// Finishing here closes the activity for every response code, including codes not matched
		// by the switch.
		finish();
	}

}
