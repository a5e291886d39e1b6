// Stand-in for the AMap search SDK (2.x API): detail of a POI (only named as a callback type; never produced).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
