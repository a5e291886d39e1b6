/*
 * Carries a result flag, a message and one StoreDetail. Unlike the list entries, its distance,
 * latitude and longitude are strings, and img is a list of images.
 */
package bean;

import java.util.List;

public class StoreDetailBean {
    public boolean code;
    public String msg;
    public StoreDetail  data;

    public class StoreDetail{
        public String address;
        public String address_detail;
        public int cat_id;
        public String cur_price;
        public String distance;
        public List<String> img;
        public String intro;
        public String latitude;
        public String longitude;
        public String store;
        public String tel;
        public String title;
    }
}
