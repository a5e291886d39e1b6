/*
 * Carries a result flag, a message and a list of MainItem records, each describing a store entry
 * with location, price, distance, contact details and title.
 */
package bean;

import java.util.ArrayList;

/**
 * main_item 的数据封装
 */
public class MainItemBean {

    public boolean code;
    public ArrayList<MainItem> data;
    public String  msg;

    public class MainItem{

        public String address;
        public String cur_price;
        public float distance;
        public String img;
        public String store;
        public int store_id;
        public String tel;
        public String title;
    }
}
