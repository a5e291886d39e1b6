/*
 * Carries a result flag, a message and ShareData with the title, content, image and url to share.
 */
package bean;

public class ShareBean {
    public boolean code;
    public ShareData data;
    public String msg;

    public class ShareData {
        public String content;
        public String img;
        public String title;
        public String url;
    }
}
