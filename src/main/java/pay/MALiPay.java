/*
 * Wraps the Alipay helper. initALiPay puts the partner, seller and private key on a new
 * AlipayUtils and stores the result callback. pay then forwards an order to that helper together
 * with an internal Handler, which turns the returned result string into one of three callbacks.
 * initALiPay must run before pay, or aUtils is null.
 */
package pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import util.alipay.AlipayUtils;
import util.alipay.PayResult;

public class MALiPay {
	private AlipayUtils aUtils;
	private PayCallback payCallback;

	/**
	 * 初始化支付宝
	 * @param aPARTNER
	 * @param aSELLER
	 * @param aRSA_PRIVATE
	 * @param payCallback
	 */
	public void initALiPay(String aPARTNER,String aSELLER,String aRSA_PRIVATE,PayCallback payCallback){
		aUtils = new AlipayUtils();
		aUtils.setPARTNER(aPARTNER);
		aUtils.setSELLER(aSELLER);
		aUtils.setRSA_PRIVATE(aRSA_PRIVATE);
		this.payCallback = payCallback;
	}
	/**
	 * 支付宝调用支付
	 * @param activity
	 * @param orderNo
	 * @param subject
	 * @param body
	 * @param price
	 * @param rootUrl
	 */
	public void pay(Activity activity,String orderNo,String subject,String body,String price,String rootUrl){
		aUtils.alipayPay(activity, orderNo, subject, body, price, rootUrl, mHandler);
	}
	/**
	 * 支付回调
	 */
	public interface PayCallback{
		public void onPaySuccess();
		public void onPayWaiting();
		public void onPayFail(String msg);
	}
	/**
	 * Built with the no-argument Handler constructor during construction, so it binds to the
	 * constructing thread's Looper, and a MALiPay must be created on a thread that has one.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Only messages whose what is 1 are handled, with obj holding the result string;
				// payCallback is called without a null check.
				case 1: {
					String str = (String) msg.obj;
					PayResult payResult = new PayResult(str);
					// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
					String resultInfo = payResult.getResult();

					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						payCallback.onPaySuccess();
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						if (TextUtils.equals(resultStatus, "8000")) {
							payCallback.onPayWaiting();
						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							payCallback.onPayFail(resultInfo);
                        }
					}
					break;
				}
				default:
					break;
			}
		};
	};
}
