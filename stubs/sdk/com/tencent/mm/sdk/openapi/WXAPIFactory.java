// Stand-in for the WeChat SDK (old com.tencent.mm.sdk package). No WeChat app: a pay request answers
// UNPAID (ERR_COMM) through the app's own <package>.wxapi.WXPayEntryActivity, unless a test has called
// answerPaidForTest(true).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_stand_in_prepayid";
    private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_transaction";
    private static volatile boolean answerPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // The appId argument is ignored in this stub, while the WeChat SDK ties the API object to
        // that app ID.
        return new Api(context.getApplicationContext());
    }

    /** 仅供测试：true 时支付请求答 ERR_OK */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only PayReq gets through here. Other request types that the WeChat SDK sends to
            // WeChat, such as message shares and login requests, get false in this stub.
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, answerPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "未支付";
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
