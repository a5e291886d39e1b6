/*
 * Carries a result flag, a message and a list of SeanchData store entries with the same fields as
 * MainItem except title.
 */
package bean;

import java.util.ArrayList;

public class SeanchBean {

    public boolean code;
    public ArrayList<SeanchData> data;
    public String msg;

    public class SeanchData{
        public String address;
        public String cur_price;
        public float distance;
        public String img;
        public String store;
        public int store_id;
        public String tel;
    }
}
