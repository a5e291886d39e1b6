/*
 * Application subclass that keeps process-wide state in static fields and starts background work
 * when the process is created. onCreate records the application context and screen width, starts
 * network-based location updates, and initializes push and crash reporting. Each successful
 * location fix overwrites the shared coordinates, city code and POI name and posts a
 * DriverRouteEvent. A static Handler runs a self-repeating current-order poll for a MainActivity
 * and can restart location updates bound to an activity. onTerminate clears the login and push
 * flags and stops location updates.
 */
package pub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import bean.CategoryBean;
import bean.MainItemBean;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.cyneza.user.HomeActivity;
import com.cyneza.user.MainActivity;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tools.UsualTools;

import connect.OrderConnect;

import event.DriverRouteEvent;

import listener.AppLocationListener;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends Application {

    public static boolean isLogout = false;
    public static boolean registedPush = false;

    public static double currLat = 0.0;
    public static double currLng = 0.0;
    public static String cityCode, poiName;

    private static Gson gson = new Gson();
    public static boolean keep = true;

    public static int SCRENN_W = 1080;
    public static int START_LOCATION = 10001;

    public static CategoryBean cateBean;
    public static HomeActivity homeActivity;
    private static MainItemBean seanchBean;
    private static Context context;
    /**
     * Message 3 carries a MainActivity in obj. While keep is true, each such message fetches the
     * current order and posts a fresh message 3 for 5000 ms later, so a single send starts a poll
     * every five seconds. Setting keep to false ends the loop at the next tick, because that
     * message is then neither handled nor re-posted. START_LOCATION messages must carry an
     * Activity in obj.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (keep && msg.what == 3) {
                MainActivity activity = (MainActivity) msg.obj;
                OrderConnect.getCurrentOrder(activity, activity);
                Message nextPoll = new Message();
                nextPoll.what = 3;
                nextPoll.obj = activity;
                handler.sendMessageDelayed(nextPoll, 5000);
            } else if (START_LOCATION == msg.what) {
                initAMapLocationListener((Activity) msg.obj);
            }
        }
    };

    public static Handler getHandler() {
        return handler;
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * 0.0 serves as the unset marker for both coordinates, so this becomes true only after a
     * successful fix has written non-zero values to both.
     */
    public static boolean havedLocation() {
        return currLat != 0.0 && currLng != 0.0;
    }

    public static void setAppLocationListener(AppLocationListener appLocationListener) {
        MyApplication.appLocationListener = appLocationListener;
    }

    public static MainItemBean getSeanchBean() {
        return seanchBean;
    }

    public static void setSeanchBean(MainItemBean seanchBean) {
        MyApplication.seanchBean = seanchBean;
    }

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SCRENN_W = getResources().getDisplayMetrics().widthPixels;
        UsualTools.isShowPrintMsg = true;//是否打印log
        // Starts location updates with the application context as soon as the process starts. A
        // later START_LOCATION message replaces the proxy with one built from an activity.
        initAppAMapLocationListener();

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
    }

    @Override
    public void onTerminate() {
        isLogout = false;
        registedPush = false;
        super.onTerminate();
        Log.i("MM", "User APP Terminate");
        stopLocation();
    }

    private static AppLocationListener appLocationListener;

    //定位功能
    public static boolean firstLocated = true;

    /**
     * Overwrites the shared proxy field, so a later stopLocation stops only the proxy created
     * last. GPS is switched off, and updates come from the network provider with a 5000 ms
     * interval and a distance threshold of 15.
     */
    private static void initAMapLocationListener(Activity activity) {
        mLocationManagerProxy = LocationManagerProxy.getInstance(activity);//参数为activty
        mLocationManagerProxy.setGpsEnable(false);
        // 使用网络定位
        mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 15, aMapLocationListener);
    }

    private void initAppAMapLocationListener() {
        mLocationManagerProxy = LocationManagerProxy.getInstance(getApplicationContext());
        mLocationManagerProxy.setGpsEnable(false);
        // 使用网络定位
        mLocationManagerProxy.requestLocationData("lbs", 5 * 1000, 15, aMapLocationListener);
    }

    private static LocationManagerProxy mLocationManagerProxy;//高德地图
    private static AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only fixes with error code 0 update state. firstLocated is cleared only when a
            // listener was present to be told. If the first fix arrives before
            // setAppLocationListener is called, the next fix after registration still fires
            // onLocationFirstSuccess, once.
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {//定位成功
                currLat = aMapLocation.getLatitude();
                currLng = aMapLocation.getLongitude();
                cityCode = aMapLocation.getCityCode();
                poiName = aMapLocation.getPoiName();
                if (firstLocated && appLocationListener != null) {
                    appLocationListener.onLocationFirstSuccess();
                    firstLocated = false;
                }
                if (homeActivity != null && homeActivity.needGetStore()) {

                }
                Log.i("MM", "LocationChanged - currLat = " + currLat + "   currLng = " + currLng);
                Log.i("MM", "是否成功注册极光 " + registedPush);

                // Posted on every successful fix, not just the first.
                EventBus.getDefault().post(new DriverRouteEvent());
            }
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
    };

    private void stopLocation() {
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        // The field is nulled even when it was already null, so a second stopLocation call does
        // nothing.
        mLocationManagerProxy = null;
    }

}
