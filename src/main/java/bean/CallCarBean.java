/*
 * Carries a result flag, a message and one CallCar with a notice number and an order id.
 */
package bean;

/**
 * call_car 下单返回的数据
 */
public class CallCarBean {
    public boolean code;
    public CallCar data;
    public String  msg;

    public class CallCar{
        public int notice;
        public String order_id;
    }
}
