/*
 * Pays for one order. The fee comes from the launching bundle or is fetched from the order detail,
 * and a coupon picked in MyWalletActivity lowers the amount shown. The pay button asks the server
 * for payment data, and the PAY_ORDER reply starts Alipay or WeChat Pay for the chosen method.
 * Alipay results arrive through the PayCallback methods, while WeChat's result is read from the
 * static paySuccess flag in onResume after the user returns to this screen.
 */
package com.cyneza.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import bean.PayBean;

import com.cyneza.user.person.MyWalletActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tools.UsualTools;

import connect.OrderConnect;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import pay.MALiPay;
import pub.MHttpUtils;
import pub.Mconfig;
import pub.MyApplication;

/**
 * 支付车费：显示车费，可选优惠券和支付方式，提交后调起支付宝或微信支付。
 * 只有支付成功才 setResult(RESULT_OK) 并关闭，否则显示未支付并留在本页。
 */
public class PayActivity extends MyActivity implements MHttpUtils.HttpCallback, MALiPay.PayCallback {

    /** 微信支付结果，由 WXPayEntryActivity 写入 */
    public static boolean paySuccess;

    private static final int PAY_ALIPAY = 1; // 支付方式取值见 PayTypeBean
    private static final int PAY_WECHAT = 2;
    private static final int REQUEST_COUPON = 1;
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private String order_id;
    /**
     * Fee before the coupon; stays 0 until a bundle value or the order detail sets it.
     */
    private double fee;
    private String couponId; // null 表示不用优惠券
    /**
     * Subtracted only for display; the server receives the coupon id, not this amount.
     */
    private float couponAmount;
    private int payType = PAY_ALIPAY;
    private boolean wxPaying; // 已调起微信支付，回到本页时看结果
    private TextView feeText, couponText, statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setBackBtn();
        setMyTitle("支付车费");
        feeText = (TextView) findViewById(R.id.pay_fee_text);
        couponText = (TextView) findViewById(R.id.pay_coupon_text);
        statusText = (TextView) findViewById(R.id.pay_status_text);
        findViewById(R.id.pay_coupon_layout).setOnClickListener(this);
        findViewById(R.id.pay_btn).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.pay_type_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than the WeChat one counts as Alipay.
                payType = checkedId == R.id.pay_wechat ? PAY_WECHAT : PAY_ALIPAY;
            }
        });

        // The launching intent must carry a bundle under the key bundle, or the next line throws.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        order_id = bundle.getString("order_id");
        if (bundle.containsKey("fee")) {
            fee = bundle.getDouble("fee");
            showFee();
        } else {
            // 从行程列表进入时没有车费，从订单详情读
            OrderConnect.getOrderDetail(this, order_id, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs once per WeChat attempt; returning from other screens leaves the status
        // untouched.
        if (wxPaying) {
            wxPaying = false;
            if (paySuccess) {
                onPaySuccess();
            } else {
                statusText.setText("支付失败"); // WXPayEntryActivity 已提示过
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_coupon_layout:
                Bundle bundle = new Bundle();
                // Mode 1 opens the wallet for choosing a coupon, and its choice comes back to
                // onActivityResult under REQUEST_COUPON.
                bundle.putInt("mode", 1);
                UsualTools.jumpActivityForResult(this, MyWalletActivity.class, bundle, REQUEST_COUPON);
                break;
            case R.id.pay_btn:
                // Clears the previous failure text before a new attempt.
                statusText.setText("");
                dialog.setText("正在提交支付...");
                dialog.show();
                OrderConnect.payOrder(this, order_id, payType, couponId, this);
                break;
        }
        // Every click, handled here or not, is also passed on to MyActivity.
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick keeps the previous coupon.
        if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK && data != null) {
            couponId = data.getStringExtra("couponId");
            // Null or -1 means no coupon, so the id sent to the server becomes null.
            if (couponId == null || "-1".equals(couponId)) {
                couponId = null;
                couponAmount = 0;
                couponText.setText("不使用优惠券");
            } else {
                couponAmount = data.getFloatExtra("amount", 0);
                couponText.setText("-" + money(couponAmount));
            }
            showFee();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFee() {
        // Clamped at 0: a fee of 12.5 with a 20 coupon shows 0.00元, and with a 3 coupon shows
        // 9.50元.
        feeText.setText(money(Math.max(fee - couponAmount, 0)));
    }

    private String money(double value) {
        return new DecimalFormat("0.00").format(value) + "元";
    }

    private void showUnpaid(String msg) {
        statusText.setText(msg);
        UsualTools.showShortToast(this, msg);
    }

    @Override
    public void success(int requestCode, String result) {
        dialog.hide();
        if (requestCode == OrderConnect.ORDER_DETAIL) {
            try {
                JSONObject object = new JSONObject(result);
                // A false code or a null order_amount leaves the fee as it was.
                if (object.getBoolean("code")) {
                    JSONObject data = object.getJSONObject("data");
                    if (!data.isNull("order_amount")) {
                        fee = data.getDouble("order_amount");
                        showFee();
                    }
                }
            } catch (JSONException e) {
                UsualTools.showDataErrorToast(this);
            }
        } else if (requestCode == OrderConnect.PAY_ORDER) {
            PayBean bean = MyApplication.getGson().fromJson(result, PayBean.class);
            // A server refusal shows its message and keeps the user on this screen.
            if (!bean.code) {
                showUnpaid(bean.msg);
            } else if (payType == PAY_WECHAT && bean.wxpay != null) {
                payByWechat(bean.wxpay);
            } else if (payType == PAY_ALIPAY && bean.alipay != null) {
                payByAlipay(bean.alipay);
            } else {
                UsualTools.showDataErrorToast(this);
            }
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        // A network failure only toasts; the status line is not changed.
        UsualTools.showNetErrorToast(this);
    }

    private void payByAlipay(PayBean.AlipayData alipay) {
        MALiPay aliPay = new MALiPay();
        aliPay.initALiPay("YOUR_ALIPAY_PARTNER", "YOUR_ALIPAY_SELLER", "YOUR_ALIPAY_RSA_PRIVATE", this);
        aliPay.pay(this, alipay.out_trade_no, alipay.productName, alipay.productDescription, alipay.price,
                Mconfig.ALIPAY_NOTIURL);
    }

    private void payByWechat(PayBean.WXpayData wxpay) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = wxpay.appid;
        req.partnerId = wxpay.partnerid;
        req.prepayId = wxpay.prepayid;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = wxpay.noncestr;
        req.timeStamp = wxpay.timestamp;
        req.sign = wxpay.sign;
        // Cleared before sending, so a true value left over from an earlier payment can't count as
        // success.
        paySuccess = false;
        // If sendReq returns false, WeChat was not opened, so onResume must not check the result.
        wxPaying = api.sendReq(req);
        if (wxPaying) {
            statusText.setText("等待微信支付结果...");
        } else {
            showUnpaid("支付失败");
        }
    }

    @Override
    public void onPaySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPayWaiting() {
        statusText.setText("支付结果确认中");
    }

    @Override
    public void onPayFail(String msg) {
        showUnpaid("支付失败");
    }
}
