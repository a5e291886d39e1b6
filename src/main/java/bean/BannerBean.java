/*
 * Carries a result flag, a message and a list of Banner records.
 */
package bean;

import java.util.ArrayList;

public class BannerBean {
    public boolean code;
    public String  msg;
    public ArrayList<Banner> data;

    /**
     * Banner is a non-static inner class, so creating one directly needs an enclosing BannerBean
     * instance.
     */
    public class Banner{
        public int id;
        public String img;
        public String slide_url;
    }
}
