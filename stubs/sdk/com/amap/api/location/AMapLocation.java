// Stand-in for the AMap location SDK (old 1.x API): an Android fix plus the city code and name of the
// nearest place of the local POI data.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String cityCode;
    private final String poiName;

    AMapLocation(Location location, String cityCode, String poiName) {
        super(location);
        this.cityCode = cityCode;
        this.poiName = poiName;
    }

    public AMapLocException getAMapException() {
        return new AMapLocException();
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getPoiName() {
        return poiName;
    }
}
