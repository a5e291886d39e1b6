/*
 * Lists the user's own published items with paging, and handles publishing, deleting and shelving
 * them. Pages count from 0. Each pull from the end raises pagerIndex and requests that page after
 * 1.5 s, and GET_MY_PUBLISH replies are appended to data. DELETE_PUBLISH and PUBLISH_SHELVES
 * replies call back into the adapter. The title button opens PublishEditActivity for a result. A
 * returned "needReflesh" extra of true clears the list and reloads page 0 at once.
 */
package com.cyneza.user.person;

import adapter.MyPublishAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import bean.BaseBean;
import bean.MyPublishBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.selletec.pull_to_refresh_expandablelist.CommonFooterView;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshBase;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshListView;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PersonConnect;

import java.util.ArrayList;

import pub.MHttpUtils;
import pub.MyApplication;

/**
 * 我的发布
 */
public class MyPublishActivity extends MyActivity implements MHttpUtils.HttpCallback,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private MyPublishAdapter adapter;
    private PullToRefreshListView publish_list;
    /**
     * Counts from 0. Only a false code on page 0 shows the publish prompt, and fail never lowers
     * the index below 0.
     */
    private int pagerIndex = 0;
    /**
     * The adapter is built on this same list. onActivityResult clears it in place, so the adapter
     * keeps the same object.
     */
    protected ArrayList<MyPublishBean.DataBean> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        publish_list = (PullToRefreshListView) findViewById(R.id.publish_list);
        publish_list.setOnRefreshListener(this);
        publish_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        publish_list.setState(CommonFooterView.State.HIDE);
        initData();
    }

    public void initData() {
        setBackBtn();
        setMyTitle("我的发布");
        setRightButton("发布");

        dialog.setText("努力加载中...");
        dialog.show();
        loadData();
    }

    /**
     * The request code that onActivityResult checks before reloading.
     */
    public final int REFLESH_DATA = 100;

    private void loadData() {
        MyApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // pagerIndex is read when the runnable runs, 1.5 s after it is posted.
                PersonConnect.getMyPublish(MyPublishActivity.this, pagerIndex, MyPublishActivity.this);
            }
        }, 1500);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        pagerIndex++;
        loadData();
    }

    /**
     * 去发布
     */
    public void gotoPublish(View view) {
        // Passes REFLESH_DATA, the same code the title button uses.
        UsualTools.jumpActivityForResult(MyPublishActivity.this, PublishEditActivity.class, REFLESH_DATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                startActivityForResult(new Intent(MyPublishActivity.this, PublishEditActivity.class), REFLESH_DATA);
                break;
        }
        // super.onClick runs after the switch for every click, the title button included.
        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case PersonConnect.GET_MY_PUBLISH:
                //我的发布
                Log.i("dali", "获取我的发布=" + result);
                MyPublishBean itemBean = MyApplication.getGson().fromJson(result, MyPublishBean.class);
                publish_list.setState(CommonFooterView.State.HIDE);
                publish_list.onRefreshComplete();

                if (itemBean.code) {
                    if (itemBean.getData() != null && itemBean.getData().size() > 0) {
                        //隐藏无数据的时候显示的去发布页面
                        ViewTools.setInvisible(this, R.id.ll_goto_publish);

                        data.addAll(itemBean.getData());
                        if (adapter == null) {
                            adapter = new MyPublishAdapter(this, data);
                            publish_list.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        UsualTools.showShortToast(MyPublishActivity.this, "没有更多数据了");
                    }
                } else {
                    //显示无数据的时候显示的去发布页面
                    if (pagerIndex == 0) {
                        ViewTools.setVisible(this, R.id.ll_goto_publish);
                    }
                }
                break;
            case PersonConnect.DELETE_PUBLISH:
                //点击"删除"
                BaseBean deleteResult = MyApplication.getGson().fromJson(result, BaseBean.class);
                // The adapter is told to delete only on a true code. Otherwise the server's msg is
                // shown and the list is unchanged.
                if (deleteResult.code) {
                    adapter.deleteItem();
                } else {
                    UsualTools.showShortToast(this, deleteResult.msg);
                }
                break;
            case PersonConnect.PUBLISH_SHELVES:
                //上架,下架接口回调的信息
                BaseBean shelvesResult = MyApplication.getGson().fromJson(result, BaseBean.class);
                if (shelvesResult.code) {
                    UsualTools.showShortToast(this, shelvesResult.msg);
                    // Both branches show the server's msg, but only a true code calls
                    // setShelvesView.
                    adapter.setShelvesView();
                } else {
                    UsualTools.showShortToast(this, shelvesResult.msg);
                }
                break;
        }
        // Runs for every request code, including codes the switch does not handle.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        // Only the list request steps the page back and ends the pull. Failed delete and shelve
        // requests just show the toast.
        if (requestCode == PersonConnect.GET_MY_PUBLISH) {
            // The page that did not load is asked for again by the next pull.
            if (pagerIndex > 0) {
                pagerIndex--;
            }
            publish_list.onRefreshComplete();
        }
        UsualTools.showNetErrorToast(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REFLESH_DATA) {
            //发布成功后要重新刷新列表
            if (data != null && data.getBooleanExtra("needReflesh", false)) {
                // Clears in place and resets to page 0. The request below is sent at once, without
                // the 1.5 s delay loadData adds.
                this.data.clear();
                pagerIndex = 0;
                dialog.setText("重新加载中...");
                Log.i("MM", "重新加载中...");
                dialog.show();
                PersonConnect.getMyPublish(this, 0, this);
            }
        }
    }
}
