// Stand-in for the AMap 3D map SDK: makes marker icons (static, also called through an instance).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
