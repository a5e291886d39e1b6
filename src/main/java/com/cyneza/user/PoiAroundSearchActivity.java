/*
 * Shows the surroundings of one spot. The map centres on the latitude and longitude passed in the
 * intent, marks that spot, then runs an asynchronous POI search within RADIUS metres.
 * onPoiSearched adds one marker per place found and lists the same places below the map. The
 * activity's lifecycle calls are forwarded to the MapView.
 */
package com.cyneza.user;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.tools.UsualTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.MyApplication;

/**
 * 店铺周边：地图上标出店铺位置和周边地点，地图下方列出这些地点。
 */
public class PoiAroundSearchActivity extends MyActivity implements PoiSearch.OnPoiSearchListener {

    private static final int RADIUS = 1000; // 搜索半径（米）

    private MapView mapView;
    private AMap aMap;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_around_search);
        setBackBtn();
        setMyTitle("店铺周边");
        // Both extras must be numeric strings; a missing or malformed one makes parseDouble throw
        // here.
        double lat = Double.parseDouble(getIntent().getStringExtra("latitude"));
        double lng = Double.parseDouble(getIntent().getStringExtra("longitude"));

        mapView = (MapView) findViewById(R.id.poi_map);
        // The MapView needs onCreate before getMap and before the other lifecycle calls below.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        listView = (ListView) findViewById(R.id.poi_list);

        LatLng latLng = new LatLng(lat, lng);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        aMap.addMarker(new MarkerOptions().position(latLng));

        // With an empty keyword, the pipe-separated category list drives the search, limited to
        // the current city code.
        PoiSearch.Query query = new PoiSearch.Query("", "交通设施服务|生活服务|餐饮服务|购物服务", MyApplication.cityCode);
        // Requests one page of at most 15 results; no further pages are requested.
        query.setPageSize(15);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), RADIUS));
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // Code 27 gets the network-error toast; any other non-zero code, or a result with no
        // places, gets the nothing-found toast.
        if (rCode == 27) {
            UsualTools.showNetErrorToast(this);
            return;
        }
        if (rCode != 0 || result == null || result.getPois() == null || result.getPois().isEmpty()) {
            UsualTools.showShortToast(this, "周边没有找到地点");
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (PoiItem item : result.getPois()) {
            LatLonPoint point = item.getLatLonPoint();
            // Each place's marker and its list row come from the same item, so the map and the
            // list show the same places in the same order.
            aMap.addMarker(new MarkerOptions().position(new LatLng(point.getLatitude(), point.getLongitude()))
                    .title(item.getTitle()).snippet(item.getSnippet()));
            Map<String, String> row = new HashMap<>();
            row.put("title", item.getTitle());
            row.put("snippet", item.getSnippet());
            rows.add(row);
        }
        // simple_list_item_2 shows the title on its first line and the snippet on its second.
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "snippet"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * No detail search is started here, so this callback stays empty.
     */
    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
