// Stand-in for the AMap search SDK (2.x API): the address found by reverse geocoding and the places around it.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
    private final String formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    /** 最近地点的地址；半径内没有地点时为空串 */
    public String getFormatAddress() {
        return formatAddress;
    }

    /** 半径内的地点，由近到远 */
    public List<PoiItem> getPois() {
        return pois;
    }
}
