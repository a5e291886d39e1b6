/*
 * Lists stores in a pull-to-refresh list, in one of two modes chosen by the intent's "title"
 * extra. Without a title, it pages through PersonConnect.get_stores_list: each pull from the end
 * raises pagerIndex and requests that page after a 500 ms delay. success then appends the rows to
 * data and notifies the adapter. With a title, it shows the bean held by
 * MyApplication.getSeanchBean and sends no request at start.
 */
package com.cyneza.user.person;

import adapter.MainListAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import bean.MainItemBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.selletec.pull_to_refresh_expandablelist.CommonFooterView;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshBase;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshListView;
import com.tools.UsualTools;

import connect.PersonConnect;

import java.util.ArrayList;

import pub.MHttpUtils;
import pub.MyApplication;

/**
 * 附近优选店
 */
public class ListActivity extends MyActivity implements MHttpUtils.HttpCallback,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView listView_contener;
    private MainListAdapter adapter;
    /**
     * Pages count from 1. onRefresh raises the index before loading, and fail steps it back but
     * never below 1.
     */
    private int pagerIndex = 1;
    /**
     * Collects every loaded page in paging mode and is the list the adapter is built on there.
     */
    protected ArrayList<MainItemBean.MainItem> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reco_store_list);

        listView_contener = (PullToRefreshListView) findViewById(R.id.list_pull_to_refresh_listview);
        listView_contener.setOnRefreshListener(this);
        // Only a pull past the end calls onRefresh, so the list only ever grows.
        listView_contener.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView_contener.setState(CommonFooterView.State.HIDE);

        initData();
    }

    public void initData() {
        setBackBtn();
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setMyTitle("列表");
        } else {
            setMyTitle(getIntent().getStringExtra("title"));
        }

        // The same empty-title test as above chooses between paging and search mode.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            //附近优选店
            dialog.setMessage("加载数据中，请稍候...");
            dialog.show();
            loadData();
        } else {
            //首页搜索
            //获取数据
            MainItemBean bean = MyApplication.getSeanchBean();
            if (adapter == null) {
                // In search mode the adapter is built on the search bean's own list, not on data.
                adapter = new MainListAdapter(bean.data);
                listView_contener.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 延时刷新数据
     */
    private void loadData() {
        // pagerIndex is read when the runnable runs, not when it is posted. Two pulls within 500
        // ms therefore both request the latest index.
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PersonConnect.get_stores_list(ListActivity.this, pagerIndex, ListActivity.this);
            }
        }, 500);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pagerIndex++;
        loadData();
    }

    @Override
    public void success(int requestCode, String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        MainItemBean itemBean = MyApplication.getGson().fromJson(result, MainItemBean.class);

        // The footer is hidden and the pull ended before code is checked, so the indicator stops
        // whatever the reply says.
        listView_contener.setState(CommonFooterView.State.HIDE);
        listView_contener.onRefreshComplete();

        if (itemBean.code) {
            // An empty page shows the no-more toast but keeps pagerIndex raised. If page 3 comes
            // back empty, the next pull asks for page 4.
            if (itemBean.data != null && itemBean.data.size() > 0) {
                data.addAll(itemBean.data);
                if (adapter == null) {
                    adapter = new MainListAdapter(data);
                    listView_contener.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            } else {
                UsualTools.showShortToast(ListActivity.this, "没有更多数据了");
            }
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // The page that did not load is asked for again by the next pull.
        if (pagerIndex > 1) {
            pagerIndex--;
        }
        listView_contener.onRefreshComplete();
        UsualTools.showNetErrorToast(this);
    }
}
