/*
 * Carries a result flag, a message and UpdateData with an id, content text and a url.
 */
package bean;

public class UpdateBean {
    public boolean code;
    public UpdateData data;
    public String  msg;

    public class UpdateData{
        public String content;
        public int id;
        public String url;
    }
}
