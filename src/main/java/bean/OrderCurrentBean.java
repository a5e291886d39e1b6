package bean;

public class OrderCurrentBean {
    public boolean code;
    public String  msg;
    public OrderCurrent data;

    public class OrderCurrent{
        public String avatar; //头像
        /**
         * Type values run 1 to 3; status and notify below are separate codes.
         */
        public int car_type_id;//orderCurrent 订单车辆的类型: 1优享，2不含商务，3含商务
        public double cur_latitude; //司机目前的纬度
        public double cur_longitude;//司机目前的经度
        public String driver_tips;//骑手小费
        public String  distance;//距离
        public String driver_id;//司机id
        public String id;
        public float level_star;//司机星级
        public String mileage_fee ; //里程费
        public String nickname;//昵称
        /**
         * Notify tracks trip progress from 0 to 3, while status tracks the booking itself.
         */
        public int notify; // ordercurrent 订单的状态：0已派单未开始，1开始，2代驾结束，3支付
        public String number; //车牌号
        public float order_amount;//订单总额
        public String order_fee; // 基础费
        public long order_time;//订单的生成时间
        public String realname; //司机名称
        public String  remote_fee;//超远费
        public String starting_fee; //起步费
        /**
         * Status -3 means user cancel, which differs from the plain 3, so check the sign.
         */
        public int status; //订单的状态：0预定，1确定，2已支付，3已无效-3用户取消，4超时无效
        public String tel; //电话
        public String timer_fee; //时长费
        /**
         * Arrives as a string even though order_amount is a float; parse before doing arithmetic.
         */
        public String total_amount; //总金额，也就是上面的和加起来的那个
        public String un_distance; // name 距离
    }
}
