// Stand-in for the AMap navigation SDK (old API): reports init success to each listener added, computes a
// drive route (straight legs times a road factor) and reports it, and records the start of navigation.
// Callbacks are posted on the main looper.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LocalPois;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;

    private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
    private int routeLength = -1;
    private boolean naviStarted;
    private int naviType = -1;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        listeners.add(listener);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    /** 各选项占一位：躲避拥堵 1，不走高速 2，避免收费 4，高速优先 8，多路线 16 */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean cost, boolean highSpeed,
                               boolean multipleRoute) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (cost ? 4 : 0) | (highSpeed ? 8 : 0)
                | (multipleRoute ? 16 : 0);
    }

    /**
     * The strategy argument is ignored in this stub, where the SDK plans the route according to
     * it; the result is the same for every strategy.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints,
                                       int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            routeLength = -1;
            post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                        l.onCalculateRouteFailure(2);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> points = new ArrayList<NaviLatLng>();
        points.add(from.get(0));
        if (wayPoints != null) {
            points.addAll(wayPoints);
        }
        points.add(to.get(0));
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += LocalPois.distance(points.get(i - 1).getLatitude(), points.get(i - 1).getLongitude(),
                    points.get(i).getLatitude(), points.get(i).getLongitude()) * LocalPois.ROAD_FACTOR;
        }
        routeLength = (int) Math.round(length);
        post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener l : new ArrayList<AMapNaviListener>(listeners)) {
                    l.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    /** 上次算出的路线长度（米），没有路线时 -1 */
    public int getRouteLength() {
        return routeLength;
    }

    /**
     * Only records the type and sets the flag in this stub; unlike the SDK, no guidance runs, so
     * onArriveDestination is never raised.
     */
    public boolean startNavi(int naviType) {
        this.naviType = naviType;
        naviStarted = true;
        return true;
    }

    public void stopNavi() {
        naviStarted = false;
    }

    public boolean isNaviStarted() {
        return naviStarted;
    }

    /** 上次 startNavi 的类型，没开始过为 -1 */
    public int getNaviType() {
        return naviType;
    }

    public void destroy() {
        listeners.clear();
        naviStarted = false;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
