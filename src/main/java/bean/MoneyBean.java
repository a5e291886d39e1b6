/*
 * Carries a result flag, a message and Money, which holds the total as a string plus float mileage
 * and timer fees.
 */
package bean;

public class MoneyBean {
    public boolean code;
    public String  msg;
    public Money data;

    public class Money{
        public String total_amount;
        public float mileage_fee;
        public float timer_fee;
    }
}
