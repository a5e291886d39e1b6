/*
 * Driving navigation from the stored current position to a departure point passed in the intent.
 * onCreate builds one start point and one end point. The navigation-init callback then calculates
 * a driving route between them, and route success starts guidance. mAMapNavi and mAMapNaviView are
 * inherited from GaodeBaseActivity.
 */
package navigation;

import android.os.Bundle;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.NaviLatLng;
import com.cyneza.user.R;

import java.util.ArrayList;
import java.util.List;

import pub.MyApplication;

public class GPSNavigation extends GaodeBaseActivity {
    List<NaviLatLng> startList = new ArrayList<>();
    List<NaviLatLng> endList = new ArrayList<>();
    private NaviLatLng startLatlng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_navigation1);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        mAMapNaviView.onCreate(savedInstanceState);
        // The dep_latitude and dep_longitude extras must be present, because a missing key makes
        // getParamValue return null and toString then throws. Any value whose string form parses
        // as a double is accepted.
        NaviLatLng endLatlng = new NaviLatLng(new Double(getParamValue("dep_latitude").toString()), new Double(getParamValue("dep_longitude").toString()));
        startLatlng = new NaviLatLng(MyApplication.currLat, MyApplication.currLng);
        //设置监听器
        mAMapNaviView.setAMapNaviViewListener(this);
        //起点终点
        startList.add(startLatlng);
        endList.add(endLatlng);
    }

    @Override
    public void onInitNaviSuccess() {
        super.onInitNaviSuccess();
        int driverSttegory = 0;
        try {
            // If strategyConvert throws, the strategy stays 0 and route calculation still goes
            // ahead.
            driverSttegory = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAMapNavi.calculateDriveRoute(startList, endList, null, driverSttegory);
    }

    @Override
    public void onCalculateRouteSuccess() {
        super.onCalculateRouteSuccess();
        mAMapNavi.startNavi(1);
    }

    public Object getParamValue(String key) {
        Bundle data = getIntent().getExtras();
        return data != null ? data.get(key) : null;
    }
}
