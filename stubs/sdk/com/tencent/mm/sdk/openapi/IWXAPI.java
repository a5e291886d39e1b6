// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** 只支持 PayReq：打开本应用的 wxapi.WXPayEntryActivity，带上支付结果 */
    boolean sendReq(BaseReq req);

    /** 把 sendReq 放进 intent 的结果交给 handler.onResp；不是这样的 intent 返回 false */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
