/*
 * Holds one response for the user's published list: a success flag, a message and the entries,
 * each a store with image, address, current price, release time and shelf state.
 */
package bean;

import java.util.List;

/**
 * 我的发布列表
 */
public class MyPublishBean {
    public boolean code;
    public String msg;
    /**
     * Has a getter only; it stays null until something assigns the field.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String store_id;
        private String img;
        private String store;
        private String address;
        private String address_detail;
        private String cur_price;
        private String release_time;
        /** 1 为上架中 */
        private int shelves;

        public String getStore_id() {
            return store_id;
        }

        public String getImg() {
            return img;
        }

        public String getStore() {
            return store;
        }

        public String getAddress() {
            return address;
        }

        public String getAddress_detail() {
            return address_detail;
        }

        public String getCur_price() {
            return cur_price;
        }

        public String getRelease_time() {
            return release_time;
        }

        public int getShelves() {
            return shelves;
        }
    }
}
