/*
 * The passenger's main map screen: it chooses a departure and destination, books a car, and then
 * follows that order until payment and evaluation. Map drags, address search or launch extras set
 * the coordinates, and callCar sends the booking. After that, the server's current-order response
 * drives the screen: its status selects one of the setTo…Step layouts. Push messages from both the
 * EventBus subscriber and the broadcast receiver trigger a new current-order fetch. While a driver
 * is assigned, a location poll feeds routeLists and a drive-route search, whose result draws the
 * route and re-arms polling through isDriverRoute. A Timer ticks a waiting clock through
 * TimeHandler on the main thread.
 */
package com.cyneza.user;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.BaseBean;
import bean.CallCarBean;
import bean.OrderCurrentBean;
import bean.SFfinishBean;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.cyneza.user.evaluate.ComplainActivity;
import com.cyneza.user.evaluate.EvaluateActivity;
import com.cyneza.user.person.ImfActivity;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.circularimg.CircularImage;

import connect.OrderConnect;
import connect.SystemConnect;

import entity.MapEntity;

import event.DriverRouteEvent;
import event.NewMessageEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.AccessoryCar;
import pub.AppDialog;
import pub.DriveRouteOverLay;
import pub.LoadingDialog;
import pub.MHttpUtils;
import pub.MyApplication;
import pub.MyDialog;
import pub.StarManager;

/**
 * This activity is itself the HTTP callback passed to OrderConnect and SystemConnect, so every
 * response comes back to success or fail and is told apart by its request code.
 */
public class MainActivity extends MyActivity implements AMap.OnCameraChangeListener, MHttpUtils.HttpCallback, GeocodeSearch.OnGeocodeSearchListener {

	private AMap aMap;
	private MapView mapView;
	/**
	 * mLat/mLng hold the departure point and endLat/endLng the destination. They are set by launch
	 * extras, map drags or address search. A zero endLat or endLng blocks booking in onStepClick.
	 */
	private double mLat, mLng, endLat, endLng;
	private CircularImage headImg_little;
	private LinearLayout star_layout;
	/**
	 * These are filled from the current-order response and later used for cancelling, complaints,
	 * evaluation and the phone call.
	 */
	private String order_id, driver_id, tel;
	/**
	 * The timer fires task once a second, and task posts to handler. The handler was created on
	 * the main thread in initData, so the clock views are updated there and not on the timer's own
	 * thread.
	 */
	private TimeHandler handler;
	/**
	 * A cancelled java.util.Timer cannot schedule again, and a TimerTask cannot run twice, so
	 * every restart creates a new Timer and a new TimeTask.
	 */
	private Timer timer;
	private TimeTask task; // 计时器任务
	MessageReceiver mMessageReceiver;
	/**
	 * This is the order amount from the current-order response, passed to PayActivity as a double.
	 */
	private float fee;
	private GeocodeSearch geocoderSearch;
	/**
	 * isFirstMove true means drags and the locate button fill the departure; false means they fill
	 * the destination. When isMoveMap is false, the next camera-finish callback is skipped once,
	 * so a searched place keeps its name.
	 */
	private boolean isMoveMap = true, isFirstMove;
	private MyDialog cancelDialog = new MyDialog();// 取消订单对话框
	/**
	 * status mirrors the server's order status, with 0 meaning no order. carNumber is the number
	 * of cars notified, and currentNumber is the displayed count that climbs toward it.
	 */
	private int status = 0, carNumber, currentNumber;
	private Dialog dialog_phone;
	private RelativeLayout rl_start, rl_end;
	private StarManager manager = new StarManager();
	/**
	 * These form the waiting clock shown in status 1. It is advanced by TimeHandler and reset when
	 * the driver is assigned or the order ends.
	 */
	private long second, minute;
	/**
	 * This is true between onStart and onStop; jumpToPayActivity does nothing while it is false.
	 */
	private boolean isStarted = true;
	private int carType = 1;
	private RouteSearch routeSearch;
	/**
	 * This gate keeps location polls from piling up. It is cleared when a poll is started or
	 * scheduled. It is set again when a route result arrives, when a location request fails, or
	 * when the trip's first route is reset.
	 */
	private boolean isDriverRoute = true;
	private int drivingMode = RouteSearch.DrivingDefault;
	/**
	 * This one point is reused for every reverse-geocode request after a map drag.
	 */
	private LatLonPoint currentPoint = new LatLonPoint(0, 0);
	/**
	 * routeDep is the pickup point, the route target while the driver is on the way (status 2).
	 * routeDes is the trip destination, the target during the trip (status 3).
	 */
	private double routeDesLat = 0, routeDesLng = 0, routeDepLat = 0, routeDepLng = 0;
	private AccessoryCar car;
    private boolean isClearRoute = true;//起点到当前点是否需要清除路线图
    /**
     * Once two positions are stored, a new position is added only if it differs from the last one.
     * The second-to-last entry places the car marker.
     */
    private List<LatLng> routeLists=new ArrayList<LatLng>();  //司机位置的经纬度记录
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The call order matters. The map view's onCreate must run before initModule calls getMap,
		// and initModule must run before initData, which moves aMap's camera.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// This registration is paired with the unregister in onDestroy; the matching broadcast
		// receiver is registered on the next line.
		EventBus.getDefault().register(this);
		registerMessageReceiver();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		headImg_little = (CircularImage) findViewById(R.id.main_back_img);
		star_layout = (LinearLayout) findViewById(R.id.star_layout_main);
		rl_start = (RelativeLayout) findViewById(R.id.rl_b);
		rl_end = (RelativeLayout) findViewById(R.id.rl_c);
		rl_start.setOnClickListener(this);
		rl_end.setOnClickListener(this);
		initModule();
		initData();
		setSpecialListener();
		// routeSearch is created last. It is first used only after a location response arrives,
		// which happens later.
		initMapRoute();
	}

	/**
	 * This handles push payloads the same way as MessageReceiver. For carType 2, a payload with
	 * status 6 opens evaluation under request code 9. Every message then refreshes the current
	 * order, and that response redraws the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onNewMessage(NewMessageEvent event) {
		String messge = event.message;
		Log.i("MM乘客端", messge);
		if (carType == 2) {
			SFfinishBean finishBean = MyApplication.getGson().fromJson(messge, SFfinishBean.class);
			if (finishBean.status == 6) {
				Bundle bundle = new Bundle();
				bundle.putString("order_id", order_id);
				UsualTools.jumpActivityForResult(this, EvaluateActivity.class, bundle, 9);
			}
		}
		OrderConnect.getCurrentOrder(this, this);
	}

	private LoadingDialog socketDialog;

	/**
	 * Plain String events report the socket state. "onConnectError" shows one loading dialog, and
	 * the null check stops a second one from stacking. "onConnect" dismisses it. Any other string,
	 * such as the "checkSocket" event posted in onResume, is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onConnectError(String event) {
		if (event.equals("onConnectError")) {
			if (socketDialog == null) {
				socketDialog = new LoadingDialog(this);
				socketDialog.setText("正在连接服务器...");
				socketDialog.show();
			}

		} else if (event.equals("onConnect")) {
			if (socketDialog != null) {
				socketDialog.dismiss();
				socketDialog = null;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void driverRouteEvent(DriverRouteEvent event) {
		// A poll is scheduled only while the driver is on the way and no poll is pending. Clearing
		// the gate here makes repeated events within the 5 s delay do nothing.
		if (status == 2 && isDriverRoute) {
			isDriverRoute = false;
			Log.i("MM", "计时:开始");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// execute the task
					Log.i("MM", "计时:执行");
					// The status is checked again when the delay ends, so if the order has moved
					// on in those 5000 ms, no location is requested.
					switch (status) {
					case 2:  //司机接单
						SystemConnect.getLocation(MainActivity.this, order_id, MainActivity.this);
						break;

					default:
						break;
					}
				}
			}, 5000);
		}
	}

	public void initModule() {
		setMyTitle("车钦差");
		// The map is fetched and configured only once, even if initModule runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMyLocationEnabled(true);
			aMap.setMyLocationType(1);
		}
		UiSettings settings = aMap.getUiSettings();
		settings.setZoomControlsEnabled(false);
		settings.setMyLocationButtonEnabled(false);
		setMyLocalIcon();
		JPushInterface.setDebugMode(false);
		JPushInterface.init(this);
		// If the app already has a location, drags start by choosing the destination and the hint
		// is shown. Otherwise the first drags set the departure.
		if (MyApplication.havedLocation()) {
			isFirstMove = false;
			ViewTools.setStringToTextView(this, R.id.end_text, "拖动地图选择目的地");
		} else {
			isFirstMove = true;
		}
	}

	private void setMyLocalIcon() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.local2));//设置定位标志
		myLocationStyle.strokeColor(0xFFFFFF);
		myLocationStyle.radiusFillColor(0x1122FF);
		aMap.setMyLocationStyle(myLocationStyle);
	}

	/**
	 * There are two entry paths. With isMapAddress set, an existing order is restored: the current
	 * order is fetched and the departure comes from the app's current location. Otherwise this is
	 * a new booking: coordinates come from the extras (falling back to the current location) and
	 * callCar is sent at once, with defaults of 1 car and an order_amount of 7.
	 */
	public void initData() {
		task = new TimeTask();
		timer = new Timer();
		handler = new TimeHandler();
		createCancelDialog();
		Intent i = getIntent();
		carType = i.getIntExtra("carType", 1);
		if (i.getBooleanExtra("isMapAddress", false)) {
			dialog.setText("正在获取当前订单信息...");
			OrderConnect.getCurrentOrder(this, this);
			mLat = MyApplication.currLat;
			mLng = MyApplication.currLng;
			setStringToTextView(R.id.start_text, MyApplication.poiName);
		} else {
			dialog.setText("正在发起请求，请稍候...");
			mLat = i.getDoubleExtra("mLat", MyApplication.currLat);
			mLng = i.getDoubleExtra("mLng", MyApplication.currLng);
			endLat = i.getDoubleExtra("endLat", MyApplication.currLat);
			endLng = i.getDoubleExtra("endLng", MyApplication.currLng);
			setStringToTextView(R.id.start_text, i.getStringExtra("startPlace"));
			setStringToTextView(R.id.end_text, i.getStringExtra("endPlace"));
			callCar(i.getIntExtra("number", 1), i.getFloatExtra("order_amount", 7), i.getFloatExtra("mileage_fee", 0),
					i.getFloatExtra("timer_fee", 0));
		}
		// Both paths show the loading dialog. success and fail hide it when the response arrives.
		dialog.show();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 18));
	}

	public void setSpecialListener() {
		aMap.setOnCameraChangeListener(this); // 移动结束后的监听
		// The geocoder must exist before the first camera-finish callback, because that callback
		// calls getAddress.
		geocoderSearch = new GeocodeSearch(this); // 设置逆地址编码查询的监听
		geocoderSearch.setOnGeocodeSearchListener(this);

		ViewTools.setButtonListener(this, R.id.local_btn, this);
		ViewTools.setButtonListener(this, R.id.call_btn, this);
		ViewTools.setRelativeLayoutListener(this, R.id.address_select_layout, this);
		findViewById(R.id.ll_give_tips).setOnClickListener(this);
		headImg_little.setOnClickListener(this);
	}

	private void initMapRoute() {
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
			@Override
			public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {
			}

			@Override
			public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
				// Setting this back to true lets the next DriverRouteEvent schedule another
				// location poll, whether or not a route was found. Without it, polling stops.
				isDriverRoute = true;
				if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
					Log.i("MM", "获取的经纬度=" + result.getPaths().get(0).getSteps().get(0).getPolyline().size());
				}
				if (rCode == 0) {
					if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
						DrivePath drivePath = result.getPaths().get(0);
						// Clearing the map removes the previous route and car marker before the
						// new ones are drawn, so only the latest route shows.
						aMap.clear();
						DriveRouteOverLay drivingRouteOverlay = new DriveRouteOverLay(MainActivity.this, aMap, drivePath, result.getStartPos(), result.getTargetPos(), status);
						drivingRouteOverlay.removeFromMap();
						drivingRouteOverlay.setNodeIconVisibility(false);
						drivingRouteOverlay.addToMap();
						// On the first route of the trip, the camera moves once to the departure
						// at zoom 13. After that, isClearRoute stays false and the camera is left
						// alone.
						if(status==3&&isClearRoute){
							isClearRoute=false;
						    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLng), 13));
						}
						// With fewer than two recorded positions, the route's target is the second
						// point passed to showMark. Otherwise it is the driver's previous
						// position.
						if (routeLists.size() < 2) {
							car = new AccessoryCar(MainActivity.this, aMap);
							car.showMark(result.getStartPos().getLatitude(), result.getStartPos().getLongitude(), result.getTargetPos().getLatitude(), result.getTargetPos().getLongitude());
						} else {
							car = new AccessoryCar(MainActivity.this, aMap);
							car.showMark(result.getStartPos().getLatitude(), result.getStartPos().getLongitude(), routeLists.get(routeLists.size() - 2).latitude, routeLists.get(routeLists.size() - 2).longitude);
						}
					}
				}
			}

			@Override
			public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {
			}
		});
	}

	/**
	 * The parameters take longitude before latitude, while LatLonPoint takes latitude first;
	 * callers in success pass longitude first to match.
	 */
	private void startRouteSearch(double dep_longitude, double dep_latitude, double des_longitude, double des_latitude) {
		Log.i("MM", "startRouteSearch=" + dep_longitude + "," + dep_latitude + "," + des_longitude + "," + des_latitude);
		LatLonPoint startPoint = new LatLonPoint(dep_latitude, dep_longitude);
		LatLonPoint endPoint = new LatLonPoint(des_latitude, des_longitude);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	@Override
	public void onStart() {
		isStarted = true;
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (MyApplication.isLogout) {
			headImg_little.setImageResource(R.drawable.personal);
		}
		super.onResume();
		mapView.onResume();
		// A "checkSocket" string is posted to EventBus on every resume; this class's own String
		// subscriber ignores it.
		EventBus.getDefault().post("checkSocket");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onStop() {
		isStarted = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		isFirstMove = true;
		// Cancelling the timer stops ticks from reaching the handler after the views are gone.
		// Receiver and EventBus unregistration mirror what onCreate registered.
		timer.cancel();
		mapView.onDestroy();
		unregisterReceiver();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void unregisterReceiver() {
		if (mMessageReceiver != null)
			unregisterReceiver(mMessageReceiver);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is registered at run time for the "jpush.message" action with priority
		// 1000. It stays registered until onDestroy.
		filter.setPriority(1000);
		filter.addAction("jpush.message");
		registerReceiver(mMessageReceiver, filter);
	}

	private void callCar(int number, float order_amount, float mileage_fee, float timer_fee) {
		// The place names are read from the text views, so start_text and end_text must be filled
		// before this is called. The response returns to success as CALL_CAR or SF_CALL_CAR.
		String departure = ViewTools.getStringFromTextView(this, R.id.start_text);
		String destination = ViewTools.getStringFromTextView(this, R.id.end_text);
		OrderConnect.callCar(this, carType, departure, mLng, mLat, destination, endLng, endLat, number, order_amount, mileage_fee, timer_fee, this);
		Log.i("MM", "mLng = " + mLng + " mLat = " + mLat + " endLng = " + endLng + "  endLat = " + endLat);
	}

	private void createCancelDialog() {
		cancelDialog.createBooleanDialog(this, getResources().getString(R.string.cancel_word1), "确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setText("正在取消订单，请稍候...");
				dialog.show();
				// carType 2 orders are cancelled through sfCancelOrder. Both results lead to
				// cancelCar in success when code is true.
				if (carType == 2) {
					OrderConnect.sfCancelOrder(MainActivity.this, order_id, MainActivity.this);
				} else {
					OrderConnect.cancelOrder(MainActivity.this, order_id, MainActivity.this);
				}
				cancelDialog.dismiss();
			}
		});
	}

	/**
	 * This returns the screen to the booking state (status 0). A fresh Timer and TimeTask are made
	 * so setToSecondStep can schedule again, and the camera returns to the departure.
	 */
	private void setToFirstStep() {
		aMap.clear();
		status = 0;
		timer.cancel();
		timer = new Timer();
		task = new TimeTask();
		second = 0;
		minute = 0;
		currentNumber = 0;
		ViewTools.setVisible(this, R.id.rl_c);
		ViewTools.setGone(this, R.id.driver_layout);
		ViewTools.setGone(this, R.id.time_layout);
		ViewTools.setGone(this, R.id.title_right_btn);
		ViewTools.setGone(this, R.id.ll_total_fee);
		setMyTitle("车钦差");
		ViewTools.setVisible(this, R.id.local_img);
		ViewTools.setVisible(this, R.id.local_btn);
		ViewTools.setVisible(this, R.id.address_select_layout);
		ViewTools.setVisible(this, R.id.call_btn);
		ViewTools.setStringToButton(this, R.id.call_btn, "确定行程");
		ViewTools.setGone(this, R.id.ll_cur_data);
		goTo(mLat, mLng);
	}

	private void setToSecondStep() { // 等待接单
		setMyTitle("等待抢单");
		ViewTools.setVisible(this, R.id.ll_give_tips);
		ViewTools.setStringToButton(this, R.id.call_btn, "取消叫车");
		ViewTools.setGone(this, R.id.address_select_layout);
		ViewTools.setVisible(this, R.id.time_layout);
		ViewTools.setGone(this, R.id.title_right_btn);
		ViewTools.setStringToTextView(this, R.id.text_d, "已通知");
		ViewTools.setStringToTextView(this, R.id.num_unit, "辆车");
		ViewTools.setStringToTextView(this, R.id.text_e, "等待");
		ViewTools.setGone(this, R.id.num_unit2);

		// The clock restarts from the current second and minute, ticking every 1000 ms with no
		// initial delay. A restored order sets these values from order_time before calling this.
		timer.cancel();
		timer = new Timer();
		task = new TimeTask();
		timer.schedule(task, 0, 1000);
	}

	/**
	 * This is the driver-assigned layout. setToForthStep, setToFifthStep and setToSixStep all call
	 * it first and then override parts of it. The timer is stopped here and not rescheduled.
	 */
	private void setToThirdStep(String name, String number, String uri, int starCount) {
		timer.cancel();
		second = 0;
		minute = 0;
		setMyTitle("行程开始");
		setRightButton("取消行程");
		ViewTools.setGone(this, R.id.ll_give_tips);
		ViewTools.setStringToButton(this, R.id.call_btn, "等待司机");
		ViewTools.setGone(this, R.id.address_select_layout);
		ViewTools.setGone(this, R.id.time_layout);
		ViewTools.setGone(this, R.id.local_img);
		ViewTools.setVisible(this, R.id.driver_layout);
		ViewTools.setVisible(this, R.id.title_right_btn);
		ViewTools.setStringToTextView(this, R.id.driver_name_text, name);
		ViewTools.setStringToTextView(this, R.id.describe_text, number);
		// starCount is the driver's level_star rounded by Math.round in success; for example, 4.5
		// gives 5 stars.
		manager.addStar(this, star_layout, starCount, new ArrayList<>(), null, false);
		Bitmap defaultDriverBitmap = PictureUtil.readBitMap(this, R.drawable.driver);
		fb.display(findViewById(R.id.head_img), uri, defaultDriverBitmap, defaultDriverBitmap);
		ViewTools.setImageViewListener(this, R.id.phone_img, this);
		ViewTools.setVisible(this, R.id.progress_hint_word_text);
		ViewTools.setStringToTextView(this, R.id.progress_hint_word_text, this.getResources().getString(R.string.waitting_word));
	}

	/**
	 * This is the in-trip layout. The only caller passes waitDriver true, which shows the live
	 * mileage, remaining distance and running fare, and hides the call and locate buttons.
	 */
	private void setToForthStep(String name, String number, String uri, int starCount, boolean waitDriver, String currMile, String rest_distance, String cur_amount) {
		setToThirdStep(name, number, uri, starCount);
		setMyTitle("行程中");
		setRightButton("");
		if (waitDriver) {
			ViewTools.setGone(this, R.id.call_btn);
			ViewTools.setGone(this, R.id.local_btn);
			ViewTools.setGone(this, R.id.time_layout);
			ViewTools.setStringToTextView(this, R.id.text_d, "当前里程");
			ViewTools.setStringToTextView(this, R.id.tv_cur_long, currMile);
			ViewTools.setStringToTextView(this, R.id.num_unit, "公里");
			ViewTools.setStringToTextView(this, R.id.text_e, "剩余里程");
			ViewTools.setStringToTextView(this, R.id.tv_surplus_long, rest_distance);
			ViewTools.setVisible(this, R.id.num_unit2);
			ViewTools.setVisible(this, R.id.ll_cur_data);
			ViewTools.setGone(this, R.id.local_img);
			ViewTools.setVisible(this, R.id.ll_total_fee);
			ViewTools.setGone(this, R.id.progress_hint_word_text);
			ViewTools.setStringToTextView(this, R.id.progress_text_left, "当前行程车费共计 ");
			ViewTools.setStringToTextView(this, R.id.progress_text_fee, cur_amount);
		} else {
			ViewTools.setStringToTextView(this, R.id.progress_hint_word_text, this.getResources().getString(R.string.accept_word));
		}
	}

	/**
	 * This is the status 4 layout. It shows the total and the four fee parts, and the call button
	 * becomes "支付车费", which leads to PayActivity through onStepClick.
	 */
	private void setToFifthStep(String name, String number, String uri, int starCount, String totleFee, String startFee, String timeFee, String routeFee, String otherFee) {
		setToThirdStep(name, number, uri, starCount);
		setRightButton("");
		setMyTitle("行程结束");
		ViewTools.setVisible(this, R.id.call_btn);
		ViewTools.setVisible(this, R.id.local_btn);
		ViewTools.setStringToButton(this, R.id.call_btn, "支付车费");
		ViewTools.setGone(this, R.id.progress_hint_word_text);
		ViewTools.setStringToTextView(this, R.id.progress_text_left, "本次行程车费共计 ");
		ViewTools.setStringToTextView(this, R.id.progress_text_fee, totleFee);
		ViewTools.setVisible(this, R.id.ll_total_fee);
		ViewTools.setVisible(this, R.id.ll_four_fee);
		ViewTools.setStringToTextView(this, R.id.startFee, "起步费—" + startFee + "元");
		ViewTools.setStringToTextView(this, R.id.timeFee, "时长费—" + timeFee + "元");
		ViewTools.setStringToTextView(this, R.id.routeFee, "里程费—" + routeFee + "元");
		ViewTools.setStringToTextView(this, R.id.otherFee, "小费—" + otherFee + "元");
	}

	/**
	 * This layout is used for statuses 5 and 9. car_type_id 1 is an ordinary pay-after-trip order.
	 * Any other type asks the passenger to confirm boarding and pay before the trip starts.
	 */
	private void setToSixStep(String name, String number, String uri, int starCount, String totleFee, int car_type_id) {
		setToThirdStep(name, number, uri, starCount);
		ViewTools.setVisible(this, R.id.call_btn);
		ViewTools.setVisible(this, R.id.local_btn);
		ViewTools.setStringToButton(this, R.id.call_btn, "支付车费");
		ViewTools.setGone(this, R.id.ll_cur_data);
		ViewTools.setStringToTextView(this, R.id.progress_text_left, "本次行程车费共计 ");
		ViewTools.setStringToTextView(this, R.id.progress_text_fee, totleFee);
		if (car_type_id == 1) {
			setRightButton("");
			setMyTitle("支付车费");
			ViewTools.setStringToTextView(this, R.id.progress_hint_word_text, this.getResources().getString(R.string.pay_word));
		} else {
			setRightButton("");
			setMyTitle("行程开始");
			ViewTools.setStringToButton(this, R.id.call_btn, "确认上车并支付");
			ViewTools.setStringToTextView(this, R.id.progress_hint_word_text, "请您确认司机已到达上车点后，上车并支付车费，司机才开始行程。");
		}
	}

	private void jumpToPayActivity() {
		// The pay screen opens only while the activity is between onStart and onStop. Its result
		// comes back under request code 8.
		if (isStarted) {
			Intent intent = new Intent(this, PayActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("fee", fee);
			bundle.putString("order_id", order_id);
			bundle.putInt("status", status);
			intent.putExtra("bundle", bundle);
			intent.putExtra("carType", carType);
			startActivityForResult(intent, 8);
		}
	}

	/**
	 * The call button's action depends on status. 0 books, 1 cancels, and 4, 5 and 9 pay. Statuses
	 * 2, 3 and 6 only show a wait message.
	 */
	private void onStepClick() {
		switch (status) {
		case 0:
			// The destination counts only if both coordinates are nonzero and end_text is not
			// either placeholder. For example, endLat 0 or an unchanged "点击选择目的地" gives the
			// "未确定目的地" toast instead of opening car selection.
			if (endLat != 0 && endLng != 0 && !ViewTools.getStringFromTextView(this, R.id.end_text).equals("点击选择目的地") && !"拖动地图选择目的地".equals(ViewTools.getStringFromTextView(this, R.id.end_text))) {
				Intent intent = new Intent(this, SelectCarTypeActivity.class);
				intent.putExtra("startAddress", ViewTools.getStringFromTextView(this, R.id.start_text));
				intent.putExtra("endAddress", ViewTools.getStringFromTextView(this, R.id.end_text));
				intent.putExtra("mLat", mLat);
				intent.putExtra("mLng", mLng);
				intent.putExtra("endLat", endLat);
				intent.putExtra("endLng", endLng);
				intent.putExtra("carType", carType);
				startActivityForResult(intent, 16);
			} else {
				Toast.makeText(this, "未确定目的地", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1: // 取消叫车
			cancelDialog.setMessage(getResources().getString(R.string.cancel_word1));
			cancelDialog.show();
			break;
		case 4:
			jumpToPayActivity();
			break;
		case 5:
		case 9:
			jumpToPayActivity();
			break;
		default:
			UsualTools.showShortToast(this, "请耐心等待司机接客");
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.local_btn:
			// This fills whichever field isFirstMove selects with the current POI name. Moving the
			// camera then triggers reverse geocoding, which may replace that text with the nearest
			// POI.
			if (isFirstMove) {
				setStringToTextView(R.id.start_text, MyApplication.poiName);
			} else {
				setStringToTextView(R.id.end_text, MyApplication.poiName);
			}
			goTo(MyApplication.currLat, MyApplication.currLng);
			break;
		case R.id.main_back_img:
			UsualTools.jumpActivity(this, ImfActivity.class);
			break;
		case R.id.phone_img:
			dialog_phone = AppDialog.createDialog(this, "司机", tel, new CallOkListener());
			dialog_phone.show();
			break;
		case R.id.rl_b:
			jumpToAddressActivity(true);
			break;
		case R.id.rl_c:
			jumpToAddressActivity(false);
			break;
		case R.id.call_btn:
			onStepClick();
			break;
		case R.id.ll_give_tips:
			AppDialog.createJiaQianDialog(this, order_id, carType);
			break;
		case R.id.title_right_btn:
			Button rifht_btn = (Button) v;
			// The right button's action is chosen by its text: "取消行程" opens the cancel dialog and
			// "投诉" opens a complaint about driver_id. Any other text does nothing.
			if ("取消行程".equals(rifht_btn.getText().toString())) {
				cancelDialog.setMessage(this.getResources().getString(R.string.cancel_word2));
				cancelDialog.show();
			} else if ("投诉".equals(rifht_btn.getText().toString())) {
				Bundle bundle = new Bundle();
				bundle.putString("driver_id", driver_id);
				UsualTools.jumpActivity(this, ComplainActivity.class, bundle);
			}
			break;
		case R.id.ok: // 打电话
			dialog.dismiss();
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			// The CALL_PHONE permission is only checked here, never requested. Without it, a toast
			// is shown and the method returns before super.onClick.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				UsualTools.showShortToast(this, "拨打电话权限被禁止");
				return;
			} else {
				this.startActivity(intentCall);
			}
			break;
		}
		// Every other click also goes to the base class handler.
		super.onClick(v);
	}

	/**
	 * The parameter hides the field of the same name. It is sent to the search screen and read
	 * back in onActivityResult under request 7, to decide which field the result fills.
	 */
	private void jumpToAddressActivity(boolean isFirstMove) {
		Intent intent = new Intent(this, AddressSelectActivity.class);
		if (isFirstMove) {
			intent.putExtra("hint", "请输入您的出发地址");
		} else {
			intent.putExtra("hint", "请输入您想要到达的地址");
		}
		intent.putExtra("isFirstMove", isFirstMove);
		startActivityForResult(intent, 7);
	}

	class CallOkListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			dialog_phone.dismiss();
			Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
			// The permission check happens at tap time. If it is denied, only a toast appears and
			// no call starts.
			if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				UsualTools.showShortToast(MainActivity.this, "拨打电话权限被禁止");
				return;
			} else {
				MainActivity.this.startActivity(intentCall);
			}
		}

	}

	/**
	 * After a successful cancel, the screen is reset, SelectCarTypeActivity is opened without
	 * extras, and this activity finishes.
	 */
	private void cancelCar() { // 取消叫车
		aMap.clear();
		status = 0;
		timer.cancel();
		second = 0;
		minute = 0;
		currentNumber = 0;
		setMyTitle("车钦差");
		ViewTools.setStringToButton(this, R.id.call_btn, "确定行程");
		ViewTools.setStringToButton(this, R.id.title_right_btn, "");
		ViewTools.setButtonListener(this, R.id.title_right_btn, null);
		ViewTools.setVisible(this, R.id.address_select_layout);
		ViewTools.setVisible(this, R.id.local_img);
		ViewTools.setGone(this, R.id.time_layout);
		ViewTools.setGone(this, R.id.driver_layout);
		UsualTools.jumpActivity(this, SelectCarTypeActivity.class);
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	private void goTo(double lat, double lng) {
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(lat, lng), 18, 0, 0)));
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		Log.i("MM", " 触摸移动后的回调");
		// Camera moves choose places only before an order exists. Once a car is called, drags
		// change nothing.
		if (status == 0) {
			// After a search result, goTo moves the camera and isMoveMap is false. That one
			// callback is skipped, so the searched name and coordinates survive, and the flag is
			// then re-armed.
			if (isMoveMap) {
				LatLng target = position.target;
				if (isFirstMove) {
					mLat = target.latitude;
					mLng = target.longitude;
					Log.i("MM", " 触摸移动后的回调 mLat = " + mLat + "/ mLng" + mLng);
				} else {
					endLat = target.latitude;
					endLng = target.longitude;
					Log.i("MM", " 触摸移动后的回调 endLat = " + endLat + "/ endLng" + endLng);
				}
				currentPoint.setLatitude(target.latitude);
				currentPoint.setLongitude(target.longitude);
				getAddress(currentPoint);
			}
			isMoveMap = true;
		}
	}

	public void getAddress(LatLonPoint latLonPoint) {
		// The query uses a 100 m radius in AMAP coordinates. The answer arrives asynchronously in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The handling matches onNewMessage. For carType 2, a status 6 payload opens
			// evaluation, and every message refreshes the current order.
			if ("jpush.message".equals(intent.getAction())) {
				String messge = intent.getStringExtra("message");
				Log.i("MM", messge);
				if (carType == 2) {
					SFfinishBean finishBean = MyApplication.getGson().fromJson(messge, SFfinishBean.class);
					if (finishBean.status == 6) {
						Bundle bundle = new Bundle();
						bundle.putString("order_id", order_id);
						UsualTools.jumpActivityForResult(MainActivity.this, EvaluateActivity.class, bundle, 9);
					}
				}
				OrderConnect.getCurrentOrder(MainActivity.this, MainActivity.this);
			}
		}
	}

	private class TimeTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer's thread, so it only posts an empty message; all view work happens
			// in the handler.
			handler.sendEmptyMessage(0);
		}
	}

	private class TimeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String sec = "" + second;
			String min = "" + minute;
			if (sec.length() == 1)
				sec = "0" + sec;
			if (min.length() == 1)
				min = "0" + min;
			// The displayed car count grows by a random step from UsualTools.getRandomNumber(0, 6)
			// and is capped at carNumber. For example, carNumber 8 with a count of 6 and a step of
			// 5 shows 8.
			int random = UsualTools.getRandomNumber(0, 6);
			currentNumber += random;
			if (currentNumber >= carNumber) {
				currentNumber = carNumber;
			}
			setStringToTextView(R.id.number_text, "" + currentNumber);
			setStringToTextView(R.id.time_text, "  " + min + ":" + sec);
			// Example: after 00:59 is shown, second becomes 60, rolls to 0, and minute becomes 1.
			// Once minute reaches 59 it no longer rolls, and second stays at 60.
			if (second < 60) {
				++second;
			}
			if (second == 60 && minute < 59) {
				++minute;
				second = 0;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7: // 搜索地址后返回
				isFirstMove = data.getBooleanExtra("isFirstMove", false);
				MapEntity entity = (MapEntity) data.getSerializableExtra("entity");
				goTo(entity.getLat(), entity.getLng());
				isMoveMap = false;
				if (isFirstMove) {
					setStringToTextView(R.id.start_text, entity.getName());
					mLat = entity.getLat();
					mLng = entity.getLng();
				} else {
					setStringToTextView(R.id.end_text, entity.getName());
					endLat = entity.getLat();
					endLng = entity.getLng();
				}
				break;
			// After payment, carType 2 orders refresh the current order, because the trip may
			// still continue after a confirm-and-pay. Other types return to the booking state.
			case 8: // 支付成功后返回
				if (carType == 2) {
					OrderConnect.getCurrentOrder(this, this);
					break;
				}
				isFirstMove = true;
				setToFirstStep();
				break;
			case 9:
				isFirstMove = true;
				setToFirstStep();
				break;
			case 16: // 选车列表选择车辆
				carType = data.getIntExtra("carType", 1);
				// The chosen car type replaces carType before callCar, so the booking and its
				// request code follow the new type.
				callCar(data.getIntExtra("number", 1), data.getFloatExtra("order_amount", 7), data.getFloatExtra("mileage_fee", 0), data.getFloatExtra("timer_fee", 0));
				dialog.setText("正在发起请求，请稍候...");
				dialog.show();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		case OrderConnect.CALL_CAR: // 叫车
		case OrderConnect.SF_CALL_CAR:
			CallCarBean callCarBean = MyApplication.getGson().fromJson(result, CallCarBean.class);
			// The waiting layout is drawn before status becomes 1. Until then, the call button
			// still acts on the old status.
			if (callCarBean.code) {
				order_id = callCarBean.data.order_id;
				carNumber = callCarBean.data.notice;
				setToSecondStep();
				status = 1;
			} else {
				UsualTools.showShortToast(this, callCarBean.msg);
			}
			break;
		case OrderConnect.CANCEL_ORDER: // 取消订单
		case OrderConnect.SF_CANCEL_ORDER:
			BaseBean cancelBean = MyApplication.getGson().fromJson(result, BaseBean.class);
			if (cancelBean.code) {
				ViewTools.setGone(this, R.id.ll_give_tips);
				cancelCar();
			} else {
				UsualTools.showShortToast(this, cancelBean.msg);
			}
			break;
		case OrderConnect.CURRENT_ORDER: // 获取当前订单
			OrderCurrentBean currentBean = MyApplication.getGson().fromJson(result, OrderCurrentBean.class);
			Log.i("MM", "乘客当前订单信息=" + result);
			// A code of false means no current order, and the screen falls back to the booking
			// state at the end of this case.
			if (currentBean.code) {
				MyApplication.keep = true;
				order_id = currentBean.data.id;
				status = currentBean.data.status;
				carType = currentBean.data.car_type_id;
				String realname = currentBean.data.realname;
				String number = currentBean.data.number;
				String avatar = currentBean.data.avatar;
				int avg_star = Math.round(currentBean.data.level_star);
				driver_id = currentBean.data.driver_id;
				tel = currentBean.data.tel;
				fee = currentBean.data.order_amount;
				String currMile = currentBean.data.distance;
				String rest_distance = currentBean.data.un_distance;
				String cur_amount = currentBean.data.total_amount;
				switch (status) {
				case 1: // 叫车中
					carNumber = currentBean.data.notify;
					currentNumber = carNumber;
					// Elapsed waiting time is server order_time in seconds subtracted from now.
					// For example, 125 s gives minute 2 and second 5, and the clock continues from
					// 02:05.
					long goTime = System.currentTimeMillis() / 1000 - currentBean.data.order_time;
					minute = (int) (goTime / 60);
					second = (int) (goTime - minute * 60);
					setToSecondStep();
					break;
				case 2: // 司机接单
					try {
						// The pickup coordinates are read from the raw JSON instead of the bean.
						// They become the route target for driver-location polls in status 2.
						JSONObject jsonObject = new JSONObject(result);
						JSONObject data = jsonObject.getJSONObject("data");
						routeDepLng = data.getDouble("dep_longitude");
						routeDepLat = data.getDouble("dep_latitude");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setToThirdStep(realname, number, avatar, avg_star);
					break;
				case 3: // 行程中，查询司机当前位置到目的地的路线
					// num_unit reads "公里" only after setToForthStep has run, so the message with
					// what = 3 goes to the app handler once per trip.
					if (!ViewTools.getStringFromTextView(this, R.id.num_unit).equals("公里")) {
						Message msg = Message.obtain();
						msg.what = status;
						msg.obj = this;
						MyApplication.getHandler().sendMessage(msg);
					}
					// On the first status 3 refresh, positions recorded while the driver was on
					// the way are dropped and the gate is reopened. The trip's route then starts
					// from new positions.
					if(isClearRoute&&routeLists.size() >= 2){
	    				isDriverRoute=true;
	    				routeLists.clear();
	    			}
					// Each later status 3 refresh polls only if no poll is pending. The
					// destination is read from raw JSON before the location request.
					if (isDriverRoute) {
						isDriverRoute = false;
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject data = jsonObject.getJSONObject("data");
							routeDesLng = data.getDouble("des_longitude");
							routeDesLat = data.getDouble("des_latitude");
							SystemConnect.getLocation(this, order_id, this);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					setToForthStep(realname, number, avatar, avg_star, true, currMile, rest_distance, cur_amount);
					break;
				case 4: // 等待支付
					MyApplication.keep = false;
					setToFifthStep(realname, number, avatar, avg_star, "" + fee, currentBean.data.starting_fee, currentBean.data.timer_fee, currentBean.data.mileage_fee, currentBean.data.driver_tips);
					break;
				case 5:
				case 9:
					MyApplication.keep = false;
					setToSixStep(realname, number, avatar, avg_star, "" + fee, currentBean.data.car_type_id);
					break;
				case 6:
					Bundle bundle = new Bundle();
					bundle.putString("order_id", order_id);
					UsualTools.jumpActivityForResult(this, EvaluateActivity.class, bundle, 9);
					break;
				}
			} else {
				setToFirstStep();
			}
			break;
		case OrderConnect.DRIVER_TIPS:
			BaseBean bean = MyApplication.getGson().fromJson(result, BaseBean.class);
			UsualTools.showShortToast(this, bean.msg);
			ViewTools.setGone(this, R.id.ll_give_tips);
			break;
		case SystemConnect.LOCATION: // 获取司机位置的回调
			Log.i("MM", "获取司机位置=" + result);
			try {
				JSONObject object = new JSONObject(result);
				// The first two positions are always stored, even if they are equal. Later ones
				// are stored only when they differ from the last one.
				if (object.getBoolean("code")) {
					JSONObject data = object.getJSONObject("data");
					if (routeLists.size() >= 2) {
						if (routeLists.get(routeLists.size() - 1).latitude != data.getDouble("cur_latitude") || routeLists.get(routeLists.size() - 1).longitude != data.getDouble("cur_longitude")) {
							routeLists.add(new LatLng(data.getDouble("cur_latitude"), data.getDouble("cur_longitude")));
						}
					} else {
						routeLists.add(new LatLng(data.getDouble("cur_latitude"), data.getDouble("cur_longitude")));
					}
					Log.i("测试", "当前routeLists大小=" + routeLists.size());
					if (!routeLists.isEmpty()) {
						// The route runs from the driver's latest position to the pickup point in
						// status 2, or to the destination in status 3. Other statuses draw
						// nothing.
						if (status == 2) {
							startRouteSearch(routeLists.get(routeLists.size() - 1).longitude, routeLists.get(routeLists.size() - 1).latitude, routeDepLng, routeDepLat);
						} else if (status == 3) {
							startRouteSearch(routeLists.get(routeLists.size() - 1).longitude, routeLists.get(routeLists.size() - 1).latitude, routeDesLng, routeDesLat);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		// The loading dialog is hidden after every response, including unmatched request codes.
		dialog.hide();
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
		switch (requestCode) {
		case OrderConnect.CURRENT_ORDER: // 获取当前订单
			// Current-order failures are silent during the trip, because refreshes repeat there.
			if (status != 3) { // 行程中不显示网络错误提示
				UsualTools.showNetErrorToast(getApplicationContext());
			}
			break;
		case OrderConnect.CANCEL_ORDER:
		case OrderConnect.SF_CANCEL_ORDER:
			UsualTools.showNetErrorToast(getApplicationContext());
			break;
		case SystemConnect.LOCATION: // 获取司机位置
			// A failed poll re-arms polling, so the next location event polls again.
			isDriverRoute = true;
			UsualTools.showNetErrorToast(getApplicationContext());
			break;
		default:
			UsualTools.showNetErrorToast(getApplicationContext());
			break;
		}
		dialog.hide();
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		Log.i("MM", "onGeocodeSearched");
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.i("MM", "onRegeocodeSearched");
		// The title of the first POI fills the field chosen by isFirstMove. rCode 27 is the one
		// failure code that shows the network-error toast; other codes are ignored.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && !result.getRegeocodeAddress().getPois().isEmpty() && result.getRegeocodeAddress().getPois().get(0) != null) {
				if (isFirstMove)
					setStringToTextView(R.id.start_text, result.getRegeocodeAddress().getPois().get(0).getTitle());
				else
					setStringToTextView(R.id.end_text, result.getRegeocodeAddress().getPois().get(0).getTitle());
			}
		} else if (rCode == 27) {
			UsualTools.showNetErrorToast(this);
		}
	}

}
