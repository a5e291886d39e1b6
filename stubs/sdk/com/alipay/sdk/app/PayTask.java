// Stand-in for the Alipay SDK's PayTask. No Alipay: pay() answers UNPAID (resultStatus 6001) unless a
// test has called answerPaidForTest(true), which makes it answer 9000 with the order info as result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) {
    }

    /** 仅供测试：true 时 pay 答 9000 */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** 在子线程调用；返回 resultStatus={..};memo={..};result={..} */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Answers at once, unlike Alipay's blocking call.
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={未支付};result={}";
    }
}
