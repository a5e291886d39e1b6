/*
 * Shows a paged, pull-to-refresh list of items for the category id passed in the intent. The first
 * load and every pull go through loadData, which sends the request 500 ms later with the current
 * pagerIndex. Pulling down resets the index to 1 and pulling up increments it. success parses the
 * JSON with Gson and replaces or appends rows in the shared data list, creating the adapter on the
 * first non-empty page, while fail steps pagerIndex back.
 */
package com.cyneza.user;

import adapter.MainListAdapter;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import bean.MainItemBean;

import com.selletec.pull_to_refresh_expandablelist.CommonFooterView;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshBase;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshListView;
import com.style.Mdialog;
import com.tools.UsualTools;

import connect.PersonConnect;

import java.util.ArrayList;

import pub.MHttpUtils;
import pub.MyApplication;

public class CategoryActivity extends MyActivity implements MHttpUtils.HttpCallback {
	private PullToRefreshListView listView_contener;
	private MainListAdapter adapter;
	private ProgressDialog dialog;
	protected ArrayList<MainItemBean.MainItem> data = new ArrayList<MainItemBean.MainItem>();
	/**
	 * Page number for the next request, starting at 1; it is changed before loadData runs, so the
	 * reply reflects the page that was asked for.
	 */
	private int pagerIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		listView_contener = (PullToRefreshListView) findViewById(R.id.category_listview);
		// BOTH enables pull-down to refresh and pull-up to load the next page.
		listView_contener.setMode(PullToRefreshBase.Mode.BOTH);
		listView_contener.setState(CommonFooterView.State.HIDE);
		listView_contener
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						pagerIndex = 1;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						pagerIndex++;
						loadData();
					}
				});
		initData();
	}

	public void initData() {
		setBackBtn();
		setMyTitle(getIntent().getStringExtra("title"));
		dialog = Mdialog.createProgressDialog(this);
		dialog.setMessage("加载数据中，请稍候...");
		dialog.show();
		loadData();
	}

	private void loadData() {
		// The delayed request reads pagerIndex when it runs, not when it is posted.
		MyApplication.getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PersonConnect.getCategoryList(CategoryActivity.this,
						getIntent().getStringExtra("cat_id"), pagerIndex,
						CategoryActivity.this);
			}
		}, 500);
	}

	@Override
	public void success(int requestCode, String result) {
		Log.i("MM", "获取商家分类=" + result);
		dialog.dismiss();
		MainItemBean itemBean = MyApplication.getGson().fromJson(result,
				MainItemBean.class);
		// The refresh indicators are reset on every reply; a false code leaves the list and
		// pagerIndex as they were.
		listView_contener.setState(CommonFooterView.State.HIDE);
		listView_contener.onRefreshComplete();
		if (itemBean.code) {
			if (itemBean.data != null && itemBean.data.size() > 0) {
				// Page 1 replaces the list and later pages are appended. An empty page shows a
				// toast and leaves pagerIndex advanced; an empty page 1 also empties the list.
				if (pagerIndex == 1) {
					data.clear();
				}
				data.addAll(itemBean.data);
				// The adapter is created once, around the same data list that later pages fill.
				if (adapter == null) {
					adapter = new MainListAdapter(data);
					listView_contener.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			} else {
				if (pagerIndex == 1 && adapter != null) {
					data.clear();
					adapter.notifyDataSetChanged();
				}
				UsualTools.showShortToast(this, "没有更多数据了");
			}
		}
	}

	@Override
	public void fail(int requestCode, int statusCode, Throwable throwable,
			String errorResponse) {
		dialog.dismiss();
		listView_contener.onRefreshComplete();
		// A failed page is asked for again by the next pull-up.
		if (pagerIndex > 1) {
			pagerIndex--;
		}
		UsualTools.showNetErrorToast(this);
	}
}
