/*
 * Shows the user's trips in a paged pull-to-refresh list and lets the user delete selected trips
 * in a batch. Each page is requested from OrderConnect and arrives in success, which parses the
 * JSON and appends TravelEntity rows to the list that the adapter also holds. The title's right
 * button moves between browsing and selecting, and its label follows the selection through
 * onChange. Deletion sends one request per selected id, each sent only after the previous one
 * succeeds, then reloads the list from page 1.
 */
package com.cyneza.user.person;

import adapter.MyTravelAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.style.Mdialog;
import com.tools.UsualTools;
import com.view.XListView.XListView;

import connect.OrderConnect;

import entity.TravelEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.Utils;

/**
 * @包名: com.cyneza.user.person
 * @描述: 我的行程
 */

public class MyTravelActivity extends MyActivity implements MyTravelAdapter.SelectChangeListener, MHttpUtils.HttpCallback, XListView.IXListViewListener{
	
	
	
	
	/**
	 * Mode 1 means the next right-button tap enters selection; mode 2 means the next tap runs the
	 * delete and returns to mode 1.
	 */
	private int editMode = 1;//1为编辑，2为删除
	
	private ArrayList<TravelEntity> list=new ArrayList<TravelEntity>();
	private MyTravelAdapter adapter;
	private XListView listView;
	private ProgressDialog deleteDialog;
	/**
	 * Last requested page: onRefresh resets it to 1, onLoadMore increments it, and fail rolls it
	 * back.
	 */
	private int page=1;
	
	/**
	 * Queue of ids waiting for delete requests; the head is always the id of the request in
	 * flight.
	 */
	private ArrayList<String> delIdList= new ArrayList<String>();
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_travel);
		initData();
		setSpecialListener();
	}
	
	
	public void initData(){
		setBackBtn();
		setMyTitle("我的行程");
		setRightButton("编辑");
		listView=(XListView) findViewById(R.id.list_view);
		deleteDialog=Mdialog.createProgressDialog(this);
		deleteDialog.setMessage("正在删除记录，请稍候...");
		adapter=new MyTravelAdapter(MyTravelActivity.this, list);
		listView.setAdapter(adapter);
		// Requests the first page at once; the rows appear only when success handles ORDER_LIST.
		OrderConnect.getOrderList(this, page, this);
	}
	
	
	
	
	public void setSpecialListener(){
		adapter.setSelectChangeListener(this);
		listView.setXListViewListener(this);
		// Load-more is enabled here and turned off once the server answers a page with a false
		// code.
		listView.setPullLoadEnable(true);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			// With nothing selected, the second tap still runs deleteRecord, which then only
			// restores the mode and label.
			switch (editMode) {
			case 1:
				editMode=2;	
				adapter.modeChange(editMode);
				break;
				
			case 2:
				editMode=1;		
				deleteRecord();		
				break;
			}
		
		break;
		}	
		super.onClick(v);
	}
	
	
	
	
	
	@Override
	public void onChange() {
		// Called by the adapter when a row's selection changes; scanning stops at the first
		// selected row.
		boolean anySelected=false;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).isSelect()) {
				anySelected=true;
				break;
			}
		}
		if (anySelected) {
			setRightButton("删除");
		}else {
			setRightButton("完成");
		}
	}
	
	
	//删除记录
	private void deleteRecord(){
		 // Only rows selected in the adapter are queued; an empty selection queues nothing and
		 // sends no request.
		 int size = list.size();
		 
		for (int i = 0; i < size; i++) {
			if (list.get(i).isSelect()) {	
				String id = list.get(i).getId();
				delIdList.add(id);
			}
		}
		
		adapter.modeChange(editMode);

		setRightButton("编辑");
		
		
		if (delIdList.size()!=0){
			
			deleteDialog.show();
			// A fresh empty list is handed to the adapter, so the rows disappear while the chain
			// runs; onRefresh later fills this same list.
			list = new ArrayList<TravelEntity>();
			// Only the head is sent; the DEL_ORDER branch of success sends each following id.
			OrderConnect.delOrder(this, delIdList.get(0), this);
			adapter.dataChange(list);
		}
		
	}
	
	

	
	
	@Override
	public void success(int requestCode, String result) {
		// Requests are told apart only by requestCode, since list loads and deletes share this
		// callback.
		switch (requestCode) {
		case OrderConnect.ORDER_LIST:
			showPrintMsg(result);
			try {
				JSONObject obj= new JSONObject(result);
				boolean code = obj.getBoolean("code");
				if (code){
					JSONArray dataArray = obj.getJSONArray("data");
					int length = dataArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject object= dataArray.getJSONObject(i);
						String uid = object.getString("uid");
						String user_status = object.getString("user_status");
						String id = object.getString("id");
						String departure_time = object.getString("departure_time");
						String departure = object.getString("departure");
						String destination = object.getString("destination");
						int status = object.getInt("status");
						int car_type_id = object.getInt("car_type_id");
						
						// The raw timestamp is replaced by a formatted date string before it is
						// stored in the entity.
						departure_time=UsualTools.TimestampToDate(departure_time, "yyyy年MM月dd日  HH:mm");
						
						
						String statusText=Utils.getStatusText(status);
						
						TravelEntity entity= new TravelEntity();
						entity.setUid(uid);
						entity.setUser_status(user_status);
						entity.setId(id);
						entity.setDeparture_time(departure_time);
						entity.setDeparture(departure);
						entity.setDestination(destination);
						entity.setStatus(status);
						entity.setStatusText(statusText);
						entity.setShowHint(false);
						entity.setCar_type_id(car_type_id);
						
						list.add(entity);
					}
				}else{
					// A false code is taken as no further pages, so load-more is switched off
					// until the next refresh.
					listView.setPullLoadEnable(false);
				}
				// Only the second row, not the first, gets the hint flag; with one row or none, no
				// row gets it.
				if (list.size()>1) {
					list.get(1).setShowHint(true);
				}
				listView.stopLoadMore();
				listView.stopRefresh();
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				UsualTools.showDataErrorToast(this);
			}
			
			break;
		case OrderConnect.DEL_ORDER:
			
			showPrintMsg(result);
			try {
				JSONObject object= new JSONObject(result);
				boolean code = object.getBoolean("code");
				if (code) {
					// The head is removed only on a true code; a false code ends the chain.
					delIdList.remove(0);
					// For example, with three ids queued, the third true reply empties the queue,
					// which closes the dialog and reloads the list.
					if (delIdList.size()==0) {
						deleteDialog.dismiss();
						onRefresh();
					}else{
					OrderConnect.delOrder(this, delIdList.get(0), this);
					}
				}else{
					// A refused delete ends the chain: the rest is dropped and the list reloaded.
					delIdList.clear();
					deleteDialog.dismiss();
					onRefresh();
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
		// A failed load or delete both end here; during a delete the queue is emptied, so no
		// further ids are sent.
		deleteDialog.dismiss();
		UsualTools.showNetErrorToast(this);
		delIdList.clear();
		// A list page that did not load is asked for again by the next load-more.
		if (requestCode == OrderConnect.ORDER_LIST && page > 1) {
			page--;
		}
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	@Override
	public void onRefresh() {
		// Rows are cleared before the request so that a reload does not append to old data.
		list.clear();
		adapter.dataChange(list);
		this.page=1;
		listView.setPullLoadEnable(true);
		OrderConnect.getOrderList(this, page, this);
	}
	@Override
	public void onLoadMore() {
		// The page is raised before the request, so a failure has to lower it again.
		page++;
		OrderConnect.getOrderList(this, page, this);
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 8, 9 and 14 are handled alike: the OK result is passed on to this activity's
		// caller and the list is reloaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 8:
				
				setResult(RESULT_OK);
				onRefresh();
				break;
			
			
			case 9:
				
				setResult(RESULT_OK);
				onRefresh();
				
				break;
			
			case 14:
				
				setResult(RESULT_OK);
				onRefresh();
				break;	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	



}
