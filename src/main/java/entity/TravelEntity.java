/*
 * Plain holder for one trip record: identifiers, departure time, start and end places, a numeric
 * status with its text, a hint flag, a car type id and a selection flag. It does no checking or
 * conversion, and every field starts as null, 0 or false until it is set.
 */
package entity;

/**
 * 一条行程记录
 */
public class TravelEntity {
    /**
     * uid and id are separate string fields, and each stays null until it is set.
     */
    private String uid;
    private String user_status;
    private String id;
    private String departure_time;
    private String departure;
    private String destination;
    /**
     * The numeric status and statusText are set separately; nothing here keeps them in step.
     */
    private int status;
    private String statusText;
    private boolean showHint;
    private int car_type_id;
    /** 删除模式下是否选中 */
    private boolean select;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeparture_time() {
        return departure_time;
    }

    public void setDeparture_time(String departure_time) {
        this.departure_time = departure_time;
    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public int getCar_type_id() {
        return car_type_id;
    }

    public void setCar_type_id(int car_type_id) {
        this.car_type_id = car_type_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
