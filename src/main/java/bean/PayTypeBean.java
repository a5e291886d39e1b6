/*
 * Carries a result flag, a message and an integer payment type code.
 */
package bean;

public class PayTypeBean {
    public boolean code;
    public String msg;
    public int pay_type; // 1支付宝，2 微信
}
