/*
 * Carries a result flag, a message and one CouponData, which groups a summed amount with the list
 * of individual Coupon records.
 */
package bean;

import java.util.ArrayList;

public class CouponBean {
    public boolean code;
    public String msg;
    public CouponData data;

    public class CouponData{
        public float amount;//优惠券总额
        public ArrayList<Coupon> coupon;
    }
    public class Coupon {
        public float amount;//优惠券金额
        public String coupon_code;
        public String failure_time;
        public String id;//优惠券id
        public String remark;
        public String title;
    }
}
