/*
 * Lets the user view and set a home address and a work address. initData seeds two MapEntity slots
 * and requests the saved addresses. The GET reply fills the texts, slots, ids and flags, and only
 * then attaches the click listeners. A click records status and opens AddressSelectActivity
 * prefilled from the matching slot. onActivityResult receives the picked place and adds or updates
 * it, choosing by the flag. A successful add or update fetches the list again to refresh the
 * screen.
 */
package com.cyneza.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.cyneza.user.AddressSelectActivity;
import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PersonConnect;

import entity.MapEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

public class CommonAddressActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Written in onClick just before the picker opens and read when its result comes back, so it
     * still holds the choice made for that picker.
     */
    private int status;
    /**
     * address receives the returned entity's name, not its address field.
     */
    private String address, bAddress;
    private String cId, hId;//公司，家庭的id
    /**
     * Both stay false until a GET reply lists that status, and they decide whether a new pick is
     * sent as an update or as an add.
     */
    private boolean hasHome, hasCompany;
    /**
     * Always two entries, index 0 for home and 1 for work; success only changes them in place, so
     * the indices stay valid.
     */
    private List<MapEntity> mapEntities = new ArrayList<>();
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);
        initData();
    }

    public void initData() {
        setBackBtn();
        setMyTitle("常用地址");
        mapEntities.add(new MapEntity());//家的位置
        mapEntities.add(new MapEntity());//公司的位置
        PersonConnect.getCommonAddress(this, this);
    }

    private void addressSelect(String hint, int pos) {
        Intent intent = new Intent(this, AddressSelectActivity.class);
        intent.putExtra("hideLayout", true);
        intent.putExtra("hint", hint);
        // pos is only 0 or 1 and the list always has two entries, so the extras are always sent,
        // with a fresh MapEntity's values when nothing is saved yet.
        if (pos < mapEntities.size()) {
            intent.putExtra("lat", mapEntities.get(pos).getLat());
            intent.putExtra("lng", mapEntities.get(pos).getLng());
            intent.putExtra("address", mapEntities.get(pos).getAddress());
        }
        // onActivityResult ignores this code and acts on any RESULT_OK result that carries data,
        // using status to decide what it means.
        startActivityForResult(intent, 7);
    }

    // 2:改家对应的输入地址status  3:改公司对应的输入地址status
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_layout:
                status = 2;
                bAddress = ViewTools.getStringFromTextView(this, R.id.home_address_text);
                addressSelect("请输入您的住址", 0);
                break;
            case R.id.company_layout:
                status = 3;
                bAddress = ViewTools.getStringFromTextView(this, R.id.company_address_text);
                addressSelect("请输入您的工作地址", 1);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case PersonConnect.GET_COMMON_ADDRESS: {//address_get
                Log.i("CommonAddress", result);
                // Made visible on every GET reply before parsing, so the layout also appears when
                // the data-error toast is shown.
                findViewById(R.id.rl_common_address).setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(result);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        JSONArray data = object.getJSONArray("data");
                        int size = data.length();
                        // Entries with any status other than "2" or "3" are skipped, and if two
                        // entries share a status, the later one overwrites the earlier one.
                        for (int i = 0; i < size; i++) {
                            JSONObject item = data.getJSONObject(i);
                            String id = item.getString("id");
                            String address = item.getString("address");
                            String status = item.getString("status");
                            // A missing key throws JSONException, which leads to the toast;
                            // entries already applied stay, but the listeners below are never
                            // attached.
                            double latitude = item.getDouble("latitude");
                            double longitude = item.getDouble("longitude");
                            if (status.equals("2")) {//家的地址
                                hasHome = true;
                                hId = id;
                                ViewTools.setStringToTextView(this, R.id.home_address_text, address);
                                MapEntity entity = mapEntities.get(0);
                                entity.setAddress(address);
                                entity.setLat(latitude);
                                entity.setLng(longitude);
                            } else if (status.equals("3")) {//公司的地址
                                hasCompany = true;
                                cId = id;
                                ViewTools.setStringToTextView(this, R.id.company_address_text, address);
                                MapEntity entity = mapEntities.get(1);
                                entity.setAddress(address);
                                entity.setLat(latitude);
                                entity.setLng(longitude);
                            }
                        }
                    } else {//表示家和公司的地址都是没有设置的--第一次进入界面
                        // Only the flags are reset; the slots and the texts keep whatever they
                        // held before.
                        hasHome = false;
                        hasCompany = false;
                    }
                    // Attached only after a reply parses, so taps on the layouts do nothing until
                    // then.
                    ViewTools.setRelativeLayoutListener(this, R.id.home_layout, this);
                    ViewTools.setRelativeLayoutListener(this, R.id.company_layout, this);
                } catch (JSONException e){
                    UsualTools.showDataErrorToast(this);
                }
            }
            break;
            case PersonConnect.ADD_COMMON_ADDRESS: { //address_add
                try {
                    JSONObject object = new JSONObject(result);
                    showMsg(object);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        // Fetching again gives the new address its id and sets its flag, so the
                        // next edit of that slot is sent as an update, not a second add.
                        PersonConnect.getCommonAddress(this, this);
                    }
                } catch (JSONException e){
                    UsualTools.showDataErrorToast(this);
                }
            }
            break;
            case PersonConnect.UPDATE_COMMON_ADDRESS: { //修改-address_update
                try {
                    JSONObject object = new JSONObject(result);
                    showMsg(object);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        // Fetching again refreshes the texts and slots with the changed address.
                        PersonConnect.getCommonAddress(this, this);
                    }
                } catch (JSONException e){
                    UsualTools.showDataErrorToast(this);
                }
            }
            break;
        }

    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // Covers every request; if the first GET fails, no listeners are attached and the
        // addresses cannot be edited on this screen.
        UsualTools.showNetErrorToast(getApplicationContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // For example, with status 2 and hasHome true, the pick is sent as an update under
            // hId; with hasHome false it is sent as an add.
            MapEntity entity = (MapEntity) data.getSerializableExtra("entity");
            address = entity.getName();
            longitude = entity.getLng();
            latitude = entity.getLat();
            switch (status) {
                case 2://常用地址-家
                    if (hasHome) {//已有家
                        PersonConnect.updateCommonAddress(this, hId, address, longitude, latitude, status, this);
                    } else {
                        PersonConnect.addCommonAddress(this, address, longitude, latitude, status, this);
                    }
                    break;
                case 3://常用地址-公司
                    if (hasCompany) {//有公司地址
                        PersonConnect.updateCommonAddress(this, cId, address, longitude, latitude, status, this);
                    } else {
                        PersonConnect.addCommonAddress(this, address, longitude, latitude, status, this);
                    }
                    break;
            }
        }
        // Runs for every result, after any request has been started.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
