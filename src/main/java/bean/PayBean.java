/*
 * Carries a result flag and a message plus two separate payment blocks: WXpayData with app id,
 * nonce, partner, prepay id, signature and timestamp, and AlipayData with trade number, price and
 * product text.
 */
package bean;

public class PayBean {
    public AlipayData alipay;
    public boolean code;
    public String msg;
    public WXpayData wxpay;

    public class WXpayData {
        public String appid;
        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;
    }
    public class AlipayData{
        public String out_trade_no;
        public String price;
        public String productDescription;
        public String productName;

    }
}
