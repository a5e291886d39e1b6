package bean;

/**
 * Unlike most beans, this one has no code flag, so check status instead.
 */
public class SFfinishBean {
    public String msg;//消息
    public int order_id;//订单id
    /**
     * Status -1 signals failure; values 0 to 3 track progress.
     */
    public int status;// -1失败，0未开始,1开始，2确认代驾开始 3代驾完成
}
