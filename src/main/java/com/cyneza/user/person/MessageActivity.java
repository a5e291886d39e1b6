/*
 * Shows the message centre in an XListView with refresh and load-more. initData binds
 * MessageAdapter to list and requests page 1. Each success turns the JSON "data" array into
 * MessageEntity objects, appends them to list and passes list to adapter.dataChange. onRefresh
 * starts a new list at page 1, onLoadMore asks for the next page, and fail steps the page back.
 */
package com.cyneza.user.person;

import adapter.MessageAdapter;

import android.os.Bundle;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.view.XListView.XListView;

import connect.SystemConnect;

import entity.MessageEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

/**
 * 消息中心
 */
public class MessageActivity extends MyActivity implements MHttpUtils.HttpCallback, XListView.IXListViewListener {

    private XListView listView;
    private MessageAdapter adapter;
    /**
     * Replaced rather than cleared by onRefresh. success always passes the current object to
     * adapter.dataChange.
     */
    private ArrayList<MessageEntity> list = new ArrayList<>();
    /**
     * Pages count from 1. onLoadMore raises it before the request, and fail lowers it but not
     * below 1.
     */
    private int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initData();
    }

    public void initData() {
        setBackBtn();
        setMyTitle("消息中心");
        adapter = new MessageAdapter(this, list);
        listView = (XListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        SystemConnect.getMessage(this, page, this);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
    }


    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            // Only the message request code is handled. Any other code is ignored.
            case SystemConnect.SYETEM_MESSAGE:
                try {
                    JSONObject object = new JSONObject(result);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        JSONArray array = object.getJSONArray("data");
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject o = array.getJSONObject(i);
                            String content = o.getString("content");
                            String send_date = o.getString("send_date");
                            // The raw send_date is kept, and a copy is formatted as year-month-day
                            // hour:minute for display.
                            String conver_send_date = UsualTools.TimestampToDate(send_date, "yyyy-MM-dd HH:mm");

                            MessageEntity entity = new MessageEntity();
                            entity.setContent(content);
                            entity.setSend_date(send_date);
                            entity.setConver_send_date(conver_send_date);

                            list.add(entity);
                        }
                    } else {
                        // A false code is taken as no more pages and turns load-more off until
                        // onRefresh turns it back on.
                        listView.setPullLoadEnable(false);
                    }
                    // Both stop calls run whatever the code. A JSONException skips them and the
                    // dataChange call.
                    listView.stopLoadMore();
                    listView.stopRefresh();
                    adapter.dataChange(list);
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(getApplicationContext());
        // A page that did not load is asked for again by the next load-more.
        if (page > 1) {
            page--;
        }
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        // The old entries stay in the adapter until the page 1 reply reaches dataChange.
        list = new ArrayList<>();
        page = 1;
        listView.setPullLoadEnable(true);
        SystemConnect.getMessage(MessageActivity.this, page, MessageActivity.this);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request. If the request fails, fail lowers it again.
        page++;
        SystemConnect.getMessage(MessageActivity.this, page, MessageActivity.this);
    }
}
