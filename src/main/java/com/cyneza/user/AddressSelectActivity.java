/*
 * Lets the user pick a location, either from a POI list or by dragging an AMap map, and hands it
 * back to the caller as a MapEntity. onCreate reads the intent extras, wires the views and map,
 * then either centres the map on a given coordinate or starts a first POI search. Search results,
 * list taps and map drags (through reverse geocoding) all write into the shared returnEntity, and
 * fades switch between the list and the map. The isSearch flag stops text set by code from
 * starting a new keyword search. Home and company shortcuts come from a server call; a missing one
 * is picked in a nested instance of this screen and saved to the server before this screen
 * finishes.
 */
package com.cyneza.user;

import adapter.AddressSelectAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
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
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PersonConnect;

import entity.MapEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.MyApplication;
import pub.MyDialog;

public class AddressSelectActivity extends MyActivity
		implements AMap.OnCameraChangeListener, MHttpUtils.HttpCallback,
		PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener {
	/**
	 * POIs currently shown; the item click handler indexes into it, and it is replaced by each
	 * search result, or by oldList when the box is cleared.
	 */
	private ArrayList<PoiItem> list;
	/**
	 * Holds the POIs from the first successful search, which are restored when the search box is
	 * emptied.
	 */
	private ArrayList<PoiItem> oldList = new ArrayList<PoiItem>();
	private AddressSelectAdapter adapter;
	private AMap mAMap;
	private View rl_address_mapview;
	private MapView mapview;
	private ListView listView;
	private EditText searchEdit;
	/**
	 * Set by the map touch listener so that onCameraChangeFinish reverse-geocodes only camera
	 * moves the user caused, not moveCameraTo calls; cleared after each handled move.
	 */
	private boolean isTouchMoveMap;
	/**
	 * Intent extra: when true the locate button is shown and the first search uses
	 * MyApplication.poiName; it is echoed back in every result intent.
	 */
	private boolean isFirstMove;
	/**
	 * True for the nested instance started by addressSelect; it hides R.id.ll_a and forces the
	 * category search at start.
	 */
	private boolean hideLayout;
	private Button btn_local;
	private String hint;
	private boolean hasHome = false;
	private boolean hasCompany = false;
	private MapEntity homeEntity;
	private MapEntity companyEntity;
	/**
	 * Which shortcut was tapped: 2 for home or 3 for company, the same values the server returns;
	 * onActivityResult reads it to decide what to save.
	 */
	private int status;
	/**
	 * Entity returned by the nested picker, kept until the add request succeeds so it can be
	 * passed back to the caller.
	 */
	private MapEntity resultEntity;
	private double lat;
	private double lng;
	/**
	 * Duration in milliseconds of both fades.
	 */
	private int animTime = 500;
	private AlphaAnimation alphaIN;
	private AlphaAnimation alphaOUT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_select);
		list = new ArrayList<PoiItem>();
		rl_address_mapview = findViewById(R.id.rl_address_mapview);
		btn_local = (Button) findViewById(R.id.local_btn);
		btn_local.setOnClickListener(this);
		hideLayout = getIntent().getBooleanExtra("hideLayout", false);
		isFirstMove = getIntent().getBooleanExtra("isFirstMove", false);
		if (isFirstMove) {
			btn_local.setVisibility(View.VISIBLE);
		}
		hint = getIntent().getStringExtra("hint");
		mapview = (MapView) findViewById(R.id.address_mapView);
		// The MapView gets each lifecycle call forwarded, here and in onResume, onPause and
		// onDestroy below; it must be created before initData calls getMap.
		mapview.onCreate(savedInstanceState);
		initData();
		setSpecialListener();
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		Log.i("dali", "lat=" + lat + ",lng=" + lng + ",poiname="
				+ MyApplication.poiName);
		// A zero lat or lng counts as no starting point, so a coordinate exactly on the equator or
		// prime meridian falls into the search branch.
		if (lat != 0 && lng != 0) {
			// isSearch is false while the text is set, so the TextWatcher does not fire a keyword
			// search; the address becomes the returned name, and the list fades out to reveal the
			// map centred on the point.
			isSearch = false;
			searchEdit.setText(getIntent().getStringExtra("address"));
			returnEntity.setName(getIntent().getStringExtra("address"));
			returnEntity.setLat(lat);
			returnEntity.setLng(lng);
			listView.startAnimation(alphaOUT);
			moveCameraTo(lat, lng);
			isSearch = true;
		} else {
			// Without a starting point, one async search in MyApplication.cityCode, 15 per page,
			// fills the list: by the poiName keyword when isFirstMove is set and the screen is not
			// nested, otherwise by a fixed four-type category filter with an empty keyword.
			if (isFirstMove && !hideLayout) {
				// A null or literal "null" name is turned into an empty keyword.
				if (MyApplication.poiName == null
						|| MyApplication.poiName.equals("null")) {
					MyApplication.poiName = "";
				}
				PoiSearch.Query query = new PoiSearch.Query(MyApplication.poiName, "",
						MyApplication.cityCode);
				query.setPageSize(15);
				PoiSearch poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
			} else {
				PoiSearch.Query query = new PoiSearch.Query("", "交通设施服务|生活服务|餐饮服务|购物服务",
						MyApplication.cityCode);
				query.setPageSize(15);
				PoiSearch poiSearch = new PoiSearch(this, query);
				poiSearch.setOnPoiSearchListener(this);
				poiSearch.searchPOIAsyn();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		mapview.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapview.onDestroy();
		super.onDestroy();
	}

	/**
	 * Registers this activity's onClick for the given relative layout id.
	 */
	private void setRListener(int id) {
		ViewTools.setRelativeLayoutListener(this, id, this);
	}

	public void initData() {
		setBackBtn();
		searchEdit = (EditText) findViewById(R.id.search_edit);
		listView = (ListView) findViewById(R.id.list_view);
		searchEdit.setHint(hint);
		if (hideLayout) {
			ViewTools.setGone(this, R.id.ll_a);
		}
		// list is still empty at this point, so oldList only gets content from the first search in
		// onPoiSearched.
		oldList.addAll(list);
		adapter = new AddressSelectAdapter(this, list);
		View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty,
				null);
		// The footer adds a row after the POIs, which is why the click handler compares position
		// against list.size().
		listView.addFooterView(emptyView);
		listView.setAdapter(adapter);
		// Async request for saved addresses; the reply reaches success as GET_COMMON_ADDRESS and
		// sets hasHome and hasCompany.
		PersonConnect.getCommonAddress(this, this);
		setRListener(R.id.home_layout);
		setRListener(R.id.company_layout);
		if (mAMap == null) {
			mAMap = mapview.getMap();
			setMyLocalIcon();
		}
		mAMap.setOnCameraChangeListener(this);
		// 地理搜索
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// 触摸监听
		mAMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
			@Override
			public void onTouch(MotionEvent arg) {
				isTouchMoveMap = true;
			}
		});
		initAnimation();
	}

	private void initAnimation() {
		// Fading out ends by hiding the list and showing the map container.
		alphaOUT = new AlphaAnimation(1.0f, 0.0f);
		alphaOUT.setDuration(animTime);
		alphaOUT.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				listView.setVisibility(View.GONE);
				rl_address_mapview.setVisibility(View.VISIBLE);
			}
		});
		// Fading in shows the list and makes the map container invisible at its start, so the list
		// fades in over the space the map held.
		alphaIN = new AlphaAnimation(0.0f, 1.0f);
		alphaIN.setDuration(animTime);
		alphaIN.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				if (listView.getVisibility() != View.VISIBLE) {
					listView.setVisibility(View.VISIBLE);
					rl_address_mapview.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
	}

	/**
	 * Called from the layout; returns returnEntity as the last list tap, map drag or starting
	 * coordinate left it.
	 */
	public void address_confirm(View view) {
		Intent intent = new Intent();
		intent.putExtra("entity", returnEntity);
		intent.putExtra("isFirstMove", isFirstMove);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void setSpecialListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The guard ignores taps on the footer view and on an empty list.
				if (list != null && list.size() > 0 && position < list.size()) {
					isSearch = false;
					PoiItem item = list.get(position);
					// The address is the district name plus the snippet; the title goes into the
					// box while isSearch is false, then the list fades to a map centred on the
					// POI.
					returnEntity.setAddress(item.getAdName() + item.getSnippet());
					returnEntity.setName(item.getTitle());
					searchEdit.setText(item.getTitle());
					// 位置信息
					returnEntity.setLat(item.getLatLonPoint().getLatitude());
					returnEntity.setLng(item.getLatLonPoint().getLongitude());
					// 显示地图
					listView.startAnimation(alphaOUT);
					moveCameraTo(item.getLatLonPoint().getLatitude(), item
							.getLatLonPoint().getLongitude());
					isSearch = true;
				}
			}
		});
		// 查询
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						switch (actionId) {
						// The keyboard search action searches whatever the state of isSearch;
						// returning false lets default handling go on.
						case EditorInfo.IME_ACTION_SEARCH:
							doSearchQuery();
							break;
						}
						return false;
					}
				});
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty box restores the first results, one character does nothing, and two or
				// more search only while isSearch is true. Example: typing "ab" calls
				// doSearchQuery, which sets isSearch false, so "abc" typed before results arrive
				// starts no second search.
				String tip = searchEdit.getText().toString().trim();
				if (tip.length() == 0) {
					list = oldList;
					adapter.dataChange(oldList);
					Log.i("MM", "重置地址");
				} else if (tip.length() > 1) {
					if (isSearch) {
						doSearchQuery();
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	/**
	 * 触摸移动后的回调
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		Log.i("MM", " 触摸移动后的回调");
		// Only user drags update the entity; its name and address follow from the reverse-geocode
		// callback.
		if (isTouchMoveMap) {
			LatLng target = position.target;
			// 位置信息
			returnEntity.setLat(target.latitude);
			returnEntity.setLng(target.longitude);

			// The single currentPoint is reused for every query instead of making a new point.
			currentPoint.setLatitude(target.latitude);
			currentPoint.setLongitude(target.longitude);
			getAddress(currentPoint);
			isTouchMoveMap = false;
		}
	}

	/**
	 * 根据坐标点发起逆地理编码查询
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocodes with radius 100 around the point in AMap coordinates; the answer
		// arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * Entity sent back by address_confirm; list taps, drag results and the starting coordinate
	 * each overwrite parts of it.
	 */
	private MapEntity returnEntity = new MapEntity();
	private boolean isFirstSearch = true;

	/**
	 * Starts another instance of this screen with the layout hidden and the prompt as its hint;
	 * its result returns with request code 7 in onActivityResult.
	 */
	private void addressSelect(String hintString) {
		Intent intent = new Intent(this, AddressSelectActivity.class);
		intent.putExtra("hideLayout", true);
		intent.putExtra("hint", hintString);
		startActivityForResult(intent, 7);
	}

	private void selectHomeOrCompany(MapEntity entity) {
		Intent intent = new Intent();
		intent.putExtra("entity", entity);
		intent.putExtra("isFirstMove", isFirstMove);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void moveCameraTo(double lat, double lon) {
		// Jumps without animation to the point at zoom level 16.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),
				16));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_layout:
			// With a saved home the screen finishes with it at once; otherwise a dialog offers to
			// pick one through addressSelect.
			status = 2;
			if (hasHome) {
				selectHomeOrCompany(homeEntity);
			} else {
				final MyDialog dialog = new MyDialog();
				dialog.createCommonAddressDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addressSelect("请输入您的住址");
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.company_layout:
			status = 3;
			if (hasCompany) {
				selectHomeOrCompany(companyEntity);
			} else {
				final MyDialog dialog = new MyDialog();
				dialog.createCommonAddressDialog(this, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addressSelect("请输入您的工作地址");
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.local_btn:
			// Fills the box with the current POI name and centres the map on the stored current
			// position; the text change can also search if isSearch is true and the name has two
			// or more characters.
			if (MyApplication.poiName == null) {
				MyApplication.poiName = "";
			}
			searchEdit.setText(MyApplication.poiName);
			moveCameraTo(MyApplication.currLat, MyApplication.currLng);
			break;
		}
		super.onClick(v);
	}

	/**
	 * True when the text watcher may start a search; false while results are pending or while code
	 * sets the search box text.
	 */
	private boolean isSearch = true;

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		Log.i("MM", "onPoiSearched rcode = " + rcode);
		// On success the list fades in and shows the results, and the first success also seeds
		// oldList; isSearch becomes true again 500 ms later, but at once on failure.
		if (rcode == 0) {
			fadeInList();
			list = result.getPois();
			adapter.dataChange(list);
			if (isFirstSearch) {
				oldList.addAll(list);
				isFirstSearch = false;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isSearch = true;
				}
			}, 500);
		} else {
			isSearch = true;
		}
		dialog.hide();
	}

	private void fadeInList() {
		listView.startAnimation(alphaIN);
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rcode) {

	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		String keyWord = searchEdit.getText().toString().trim();
		// An empty keyword starts nothing and leaves isSearch unchanged.
		if (!keyWord.equals("")) {
			Log.i("MM", "测试搜索");
			dialog.setText("  正在搜索内容");
			PoiSearch.Query query = new PoiSearch.Query(keyWord, "", MyApplication.cityCode);
			query.setPageSize(15);// 设置每页最多返回多少条poiitem
			query.setLimitGroupbuy(true);
			query.setLimitDiscount(true);
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
			// Blocks text-triggered searches until onPoiSearched resets the flag.
			isSearch = false;
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		Log.i("MM", "onGeocodeSearched");
	}

	/**
	 * 根据坐标点获取地址后的回调
	 */
	@Override
	public void onRegeocodeSearched(final RegeocodeResult result, int rCode) {
		Log.i("MM", "onRegeocodeSearched");
		// Only the first nearby POI is used: its title goes into the box and the name, and title
		// plus snippet into the address. Code 27 shows a network-error toast; other failures are
		// silent.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& !result.getRegeocodeAddress().getPois().isEmpty()
					&& result.getRegeocodeAddress().getPois().get(0) != null) {
				String poiTitle = result.getRegeocodeAddress().getPois().get(0)
						.getTitle();
				isSearch = false;
				searchEdit.setText(poiTitle);
				returnEntity.setAddress(result.getRegeocodeAddress().getPois()
						.get(0).getTitle()
						+ result.getRegeocodeAddress().getPois().get(0)
								.getSnippet());
				returnEntity.setName(poiTitle);
				// The flag is re-enabled after 500 ms rather than straight away.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isSearch = true;
						Log.i("MM", "测试=" + isSearch);
					}
				}, 500);
			}
		} else if (rCode == 27) {
			UsualTools.showNetErrorToast(this);
		}
	}

	// 地理搜索
	private GeocodeSearch geocoderSearch;
	private LatLonPoint currentPoint = new LatLonPoint(0, 0);

	@Override
	public void success(int requestCode, String result) {
		switch (requestCode) {
		// Each saved entry with status "2" becomes the home shortcut and each with "3" the company
		// one, so a later duplicate overwrites an earlier one; a coordinate that fails to parse
		// shows a toast and skips only that entry. A false code clears both flags.
		case PersonConnect.GET_COMMON_ADDRESS:
			try {
				Log.i("dali", "获取常用地址=" + result);
				JSONObject object = new JSONObject(result);
				boolean code = object.getBoolean("code");
				if (code) {
					JSONArray data = object.getJSONArray("data");
					int size = data.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = data.getJSONObject(i);
						String address = item.getString("address");
						String longitude = item.getString("longitude");
						String latitude = item.getString("latitude");
						String status = item.getString("status");
						try {
							double lng = Double.parseDouble(longitude);
							double lat = Double.parseDouble(latitude);
							if (status.equals("2")) {
								hasHome = true;
								homeEntity = new MapEntity();
								homeEntity.setLat(lat);
								homeEntity.setLng(lng);
								homeEntity.setName(address);
							} else if (status.equals("3")) {
								hasCompany = true;
								companyEntity = new MapEntity();
								companyEntity.setLat(lat);
								companyEntity.setLng(lng);
								companyEntity.setName(address);
							}
						} catch (Exception e) {
							UsualTools.showShortToast(this, "获取用户地址失败");
						}
					}
				} else {
					hasHome = false;
					hasCompany = false;
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		// Once the new shortcut is stored, the picked entity goes back to the caller and this
		// screen finishes.
		case PersonConnect.ADD_COMMON_ADDRESS:
			try {
				JSONObject object = new JSONObject(result);
				showMsg(object);
				boolean code = object.getBoolean("code");
				if (code) {
					Intent intent = new Intent();
					intent.putExtra("entity", resultEntity);
					intent.putExtra("isFirstMove", isFirstMove);
					setResult(RESULT_OK, intent);
					finish();
				}
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			break;
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		UsualTools.showNetErrorToast(getApplicationContext());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 7 is the nested picker: its entity is saved as the shortcut named by status,
			// but only while that shortcut is still absent; the save's reply finishes the screen
			// in success.
			case 7:
				resultEntity = (MapEntity) data.getSerializableExtra("entity");
				String address = resultEntity.getName();
				double longitude = resultEntity.getLng();
				double latitude = resultEntity.getLat();
				switch (status) {
				case 2:
					if (!hasHome) {
						PersonConnect.addCommonAddress(this, address, longitude,
								latitude, status, this);
					}
					break;
				case 3:
					if (!hasCompany) {
						PersonConnect.addCommonAddress(this, address, longitude,
								latitude, status, this);
					}
					break;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setMyLocalIcon() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.local2));
		myLocationStyle.strokeColor(0xffffff);
		myLocationStyle.radiusFillColor(0x1122ff);
		mAMap.setMyLocationStyle(myLocationStyle);
	}
}
