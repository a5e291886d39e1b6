package bean;

import java.util.ArrayList;

public class PayRuleBean {
    public boolean code;
    public ArrayList<PayRule> data;
    public String msg;

    /**
     *"additional_fee": "0.00",
     *"dynamic_fee": "1",
     *"id": "12",
     *"img": "201609081117394575.png",
     *"minimun_fee": "5.00",
     *"name": "优享型",
     *"night_fee": "1.20",
     *"night_time_begin": "23:00:00",
     *"night_time_end": "06:00:00",
     *"price_distance": "1.20",
     *"price_time": "0.25",
     *"remote_fee": "0.20",
     *"remote_start": "20",
     *"return_fee": "0.00",
     *"starting_fee": "11.50",
     *"status": "1"
     */
    public class PayRule{
        public String additional_fee; //附加费
        /**
         * Values are numeric text, so comparisons must use "1" or "2", not ints.
         */
        public String dynamic_fee; //1固定价格，2动态价格
        /**
         * Id is an int although the sample above shows it quoted as "12".
         */
        public int id;
        public String img; //车的图标：201609081117394575.png
        public String minimun_fee; // 最小消费
        public String name; //车名
        public String night_fee; //深夜附加费
        /**
         * Night window may wrap past midnight, e.g. 23:00:00 to 06:00:00.
         */
        public String night_time_begin; //深夜开始时间：例如23:00:00
        public String night_time_end; //深夜结束时间
        public String price_distance; //超过起步里程后的公里数
        public String price_time; //等待费，单位 分钟
        public String remote_fee; // 超远费  超过22公里每公里费用
        /**
         * Per the sample, remote_start is "20", while the remote_fee comment says 22 kilometres;
         * go by the server value.
         */
        public String remote_start; // 超远费开始
        public String return_fee; // 没用到
        public String starting_fee; // 起步费
        public String status;//状态
    }
}
