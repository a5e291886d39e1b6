/*
 * Builds an Alipay order string from the configured partner and seller plus the values for each
 * order, signs it with RSA-SHA1 when a private key is set, and calls PayTask.pay on a new thread.
 * The result text is sent to the caller's handler as what = 1 with the text in obj. The setters
 * must be called before alipayPay, since getOrderInfo and sign read the fields at that moment.
 */
package util.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼订单信息，在子线程调起支付，结果以 what=1、obj=结果文本 发给 handler
 */
public class AlipayUtils {
    private static final int SDK_PAY_FLAG = 1;

    private String PARTNER;
    private String SELLER;
    private String RSA_PRIVATE;

    public void setPARTNER(String partner) {
        PARTNER = partner;
    }

    public void setSELLER(String seller) {
        SELLER = seller;
    }

    public void setRSA_PRIVATE(String rsaPrivate) {
        RSA_PRIVATE = rsaPrivate;
    }

    public void alipayPay(final Activity activity, String orderNo, String subject, String body,
                          String price, String notifyUrl, final Handler handler) {
        String orderInfo = getOrderInfo(orderNo, subject, body, price, notifyUrl);
        // 只有给了可用的私钥才签名；没有时原样提交
        String sign = sign(orderInfo, RSA_PRIVATE);
        final String payInfo;
        if (sign != null) {
            // The Base64 signature can contain characters such as +, / and =, so it is URL-encoded
            // before being quoted and appended.
            payInfo = orderInfo + "&sign=\"" + urlEncode(sign) + "\"&sign_type=\"RSA\"";
        } else {
            payInfo = orderInfo;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                // pay blocks until the payment flow returns, which is why it runs off the calling
                // thread.
                String result = payTask.pay(payInfo, true);
                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The message is handled on the handler's own thread, usually the one it was
                // created on.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息：key="value" 用 & 连接
     */
    private String getOrderInfo(String orderNo, String subject, String body, String price, String notifyUrl) {
        StringBuilder sb = new StringBuilder();
        // Each value is wrapped in double quotes as given; a null field appends the text null.
        sb.append("partner=\"").append(PARTNER).append("\"");
        sb.append("&seller_id=\"").append(SELLER).append("\"");
        sb.append("&out_trade_no=\"").append(orderNo).append("\"");
        sb.append("&subject=\"").append(subject).append("\"");
        sb.append("&body=\"").append(body).append("\"");
        sb.append("&total_fee=\"").append(price).append("\"");
        sb.append("&notify_url=\"").append(notifyUrl).append("\"");
        sb.append("&service=\"mobile.securitypay.pay\"");
        sb.append("&payment_type=\"1\"");
        sb.append("&_input_charset=\"utf-8\"");
        sb.append("&it_b_pay=\"30m\"");
        return sb.toString();
    }

    /**
     * RSA(SHA1) 签名；私钥为空或不可用时返回 null
     */
    private static String sign(String content, String privateKey) {
        if (privateKey == null || privateKey.length() == 0) {
            return null;
        }
        try {
            // The key must be Base64 of a PKCS#8-encoded RSA private key; any decoding, key or
            // signing error is caught and gives null, and then the order is sent unsigned.
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line so it stays a single parameter value.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the input string is returned unchanged.
            return s;
        }
    }
}
