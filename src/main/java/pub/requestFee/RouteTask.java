/*
 * Requests a driving route between two PositionEntity points from the AMap route search and
 * reports the first path's distance in kilometres and duration in whole minutes to each registered
 * listener. One instance is kept per Context: getInstance builds a new one when given a different
 * context, dropping the old listeners and search. Results arrive asynchronously in
 * onDriveRouteSearched; failures are only logged, so listeners get no call then.
 */
package pub.requestFee;

import android.content.Context;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线计算：按起点终点算出里程和时间，通过 OnRouteCalculateListener 返回
 */
public class RouteTask implements RouteSearch.OnRouteSearchListener {

    public interface OnRouteCalculateListener {
        /**
         * @param cost     费用（此处不计算，为 0）
         * @param distance 里程，公里
         * @param duration 时间，分钟
         * @param rail     附加值（此处不计算，为 0）
         */
        void onRouteCalculate(float cost, float distance, int duration, float rail);
    }

    /**
     * Compared with the caller's Context by identity, not by equality.
     */
    private static RouteTask mRouteTask;

    private Context mContext;
    private RouteSearch mRouteSearch;
    private List<OnRouteCalculateListener> mListeners = new ArrayList<OnRouteCalculateListener>();

    /**
     * 每个页面一份：传入新的 context 时重新创建，旧页面的监听不再收到结果
     */
    public static RouteTask getInstance(Context context) {
        if (mRouteTask == null || mRouteTask.mContext != context) {
            mRouteTask = new RouteTask(context);
        }
        return mRouteTask;
    }

    private RouteTask(Context context) {
        mContext = context;
        mRouteSearch = new RouteSearch(context);
        mRouteSearch.setRouteSearchListener(this);
    }

    public void addRouteCalculateListener(OnRouteCalculateListener listener) {
        // Null and already-registered listeners are ignored, so a page that registers again is
        // called only once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void search(PositionEntity start, PositionEntity end) {
        if (start == null || end == null) {
            return;
        }
        LatLonPoint from = new LatLonPoint(start.latitue, start.longitude);
        LatLonPoint to = new LatLonPoint(end.latitue, end.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(from, to);
        // 驾车模式 0：默认（速度优先）
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
        mRouteSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // An rCode of 0 is treated as success; any other code, or an empty path list, ends here.
        if (rCode != 0 || result == null || result.getPaths() == null || result.getPaths().size() == 0) {
            Log.i("MM", "路线计算失败 rCode=" + rCode);
            return;
        }
        DrivePath path = result.getPaths().get(0);
        // For example, 12345 m gives 12.345 km, and 601 s gives ceil(10.02) = 11 minutes.
        float distance = path.getDistance() / 1000f;                 // 米 -> 公里
        int duration = (int) Math.ceil(path.getDuration() / 60.0);   // 秒 -> 分钟
        // Iterates over a copy, so a listener may register another one while being called.
        for (OnRouteCalculateListener listener : new ArrayList<OnRouteCalculateListener>(mListeners)) {
            listener.onRouteCalculate(0, distance, duration, 0);
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }
}
