// Stand-in for the AMap search SDK (2.x API): drive routes from start through the passed-by points to
// the target; distance is the straight line times a road factor, duration that distance at a city speed.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPois;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    public static final int DrivingDefault = 0;

    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /** 结果在主线程交给监听器，rCode 0 */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        List<LatLonPoint> points = new ArrayList<LatLonPoint>();
        points.add(query.fromAndTo.from);
        if (query.passedBy != null) {
            points.addAll(query.passedBy);
        }
        points.add(query.fromAndTo.to);
        List<DriveStep> steps = new ArrayList<DriveStep>();
        double distance = 0;
        for (int i = 1; i < points.size(); i++) {
            // Each step in this stub is one straight two-point line between consecutive points,
            // where the SDK returns road geometry and instructions for each step.
            steps.add(new DriveStep(Arrays.asList(points.get(i - 1), points.get(i))));
            distance += LocalPois.distance(points.get(i - 1), points.get(i)) * LocalPois.ROAD_FACTOR;
        }
        DrivePath path = new DrivePath((float) distance, Math.round(distance / LocalPois.CITY_SPEED), steps);
        final DriveRouteResult result = new DriveRouteResult(Arrays.asList(path),
                query.fromAndTo.from, query.fromAndTo.to);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, 0);
                }
            }
        });
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /** mode、avoidPolygons、avoidRoad 不影响结果 */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedBy;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
