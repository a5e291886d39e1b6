/*
 * Holds one message's content, its send time as text, and a converted form of that time set by
 * callers; this class does no conversion itself.
 */
package entity;

/**
 * 一条消息：内容、发送时间戳及转换后的时间文本
 */
public class MessageEntity {
    private String content;
    private String send_date;
    private String conver_send_date;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_date() {
        return send_date;
    }

    public void setSend_date(String send_date) {
        this.send_date = send_date;
    }

    public String getConver_send_date() {
        return conver_send_date;
    }

    public void setConver_send_date(String conver_send_date) {
        this.conver_send_date = conver_send_date;
    }
}
