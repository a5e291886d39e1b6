// Stand-in for the AMap search SDK (2.x API): a reverse-geocoding query (point, radius in metres, coordinate type).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;

    /**
     * latLonType is ignored here, whereas the SDK reads the point as that coordinate type.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        // 复制一份：调用方会复用并修改同一个点
        this.point = new LatLonPoint(point.getLatitude(), point.getLongitude());
        this.radius = radius;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public float getRadius() {
        return radius;
    }
}
