// Stand-in for the AMap search SDK (2.x API): one place of the local POI data (pois.tsv).
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final String typeDes;
    private final String adName;
    private final String cityCode;
    private final LatLonPoint point;
    private int distance = -1;

    public PoiItem(String title, String snippet, String typeDes, String adName, String cityCode, LatLonPoint point) {
        this.title = title;
        this.snippet = snippet;
        this.typeDes = typeDes;
        this.adName = adName;
        this.cityCode = cityCode;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    /** 地址 */
    public String getSnippet() {
        return snippet;
    }

    /** 类型，如 "餐饮服务;咖啡厅" */
    public String getTypeDes() {
        return typeDes;
    }

    /** 区名 */
    public String getAdName() {
        return adName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    /** 与查询中心的距离（米），没有中心时为 -1 */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        return title;
    }
}
