// Stand-in for the AMap navigation SDK (old API): navigation engine callbacks.
package com.amap.api.navi;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorCode);

    void onArriveDestination();
}
