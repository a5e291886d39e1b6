/*
 * Carries a result flag, a message and GuideData holding a list of image strings.
 */
package bean;

import java.util.ArrayList;

public class GuideBean {

    public boolean code;
    public String  msg;
    public GuideData data;

    public class GuideData{
        public ArrayList<String> img;
    }

}
