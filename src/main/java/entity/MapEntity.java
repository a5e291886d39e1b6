/*
 * Holds a chosen place's name, address and coordinates; because it is Serializable, it can be
 * passed in Intent or Bundle extras.
 */
package entity;

import java.io.Serializable;

/**
 * 选中的地点：名称、地址、经纬度
 */
public class MapEntity implements Serializable {
    /**
     * A fixed version id, so serialized forms match as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    /**
     * Coordinates that are never set stay 0.
     */
    private double lat;
    private double lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
