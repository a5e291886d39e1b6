// Stand-in for the AMap navigation SDK (old API): navigation view callbacks (the blank view never raises them).
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviCancel();

    boolean onNaviBackClick();
}
