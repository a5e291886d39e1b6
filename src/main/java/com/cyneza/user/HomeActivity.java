/*
 * Home screen for a logged-in or guest user. onCreate binds the category tiles, banner pager and
 * side drawer, then fires HTTP requests for the profile, banners, categories, nearby stores and
 * the current order; every reply comes back to success or fail keyed by request code. A socket.io
 * connection carries pushed messages and is started from EventBus string events and from onResume.
 * It tries the saved "HOST" first; each connection error then walks the host list fetched from
 * SystemConnect, and refetches that list once it runs out. The generated
 * HomeActivityPermissionsDispatcher drives location and storage permissions and calls back into
 * the annotated methods at the end.
 */
package com.cyneza.user;

import adapter.BannerAdapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BannerBean;
import bean.CategoryBean;
import bean.MainItemBean;
import bean.OrderCurrentBean;
import bean.PersonalBean;

import com.cyneza.user.login.LoginActivity;
import com.cyneza.user.person.BecomeDriverActivity;
import com.cyneza.user.person.ImfActivity;
import com.cyneza.user.person.ListActivity;
import com.cyneza.user.person.MessageActivity;
import com.cyneza.user.person.MyPublishActivity;
import com.cyneza.user.person.MyTravelActivity;
import com.cyneza.user.person.MyWalletActivity;
import com.cyneza.user.person.RecommendActivity;
import com.cyneza.user.person.SettingActivity;
import com.navdrawer.SimpleSideDrawer;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.circularimg.CircularImage;

import connect.OrderConnect;
import connect.PersonConnect;
import connect.SystemConnect;

import event.LoginSuccessEvent;
import event.NewMessageEvent;

import hoder.MainListHoder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import listener.AppLocationListener;
import listener.AuToRunTask;
import listener.BannerPageListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.DensityUtils;
import pub.LoadingDialog;
import pub.MHttpUtils;
import pub.MyApplication;
import pub.MyDialog;
import pub.PrefUtils;
import pub.UpdateManager2;
import pub.Utils;

@RuntimePermissions
public class HomeActivity extends MyActivity implements MHttpUtils.HttpCallback, AppLocationListener {
    /**
     * Kept so initBannerViews can put a touch listener on the whole screen that pauses banner
     * auto-scrolling.
     */
    private View rootView;
    private SimpleSideDrawer mNav;
    private LinearLayout main_category1, main_category2, listView_contener, llPointGroup;
    /**
     * Stays true until the first successful category reply fills the tiles; later replies, such as
     * the retry from fail, still update MyApplication.cateBean but leave the tiles alone.
     */
    private boolean categoriesPending = true;
    private EditText et_main_search;
    private CircularImage headImg_little, navHeadImg;
    private ViewPager vpBanner;
    /**
     * Tiles in display order: main_category1 from child 1 on, then all of main_category2. Category
     * i of the reply is drawn into tile i.
     */
    private ArrayList<RelativeLayout> categoryArray = new ArrayList<>();
    private View viewRedPoint;
    /**
     * Pixel step between neighbouring indicator dots, measured after layout and handed to
     * BannerPageListener.
     */
    private int mPointWidth;
    /**
     * Time of the back press that showed the exit toast; a second press within
     * BACK_PRESSED_INTERVAL ms finishes the activity.
     */
    private long currentBackPressedTime = 0;
    private static final int BACK_PRESSED_INTERVAL = 2000;
    /**
     * hosts holds socket addresses from the SOCKET reply and index is the next one to try.
     * Example: hosts [A, B]; the reply connects A and sets index 1. An error on A connects B and
     * sets index 2. An error on B finds 2 >= 2, so the list is cleared and fetched again.
     */
    private List<String> hosts = new ArrayList<>();
    private int index = 0;
    /**
     * Non-null only while the connecting dialog from a connect error is up. The error handler
     * creates it just once, so the dialog and "onConnectError" appear once per outage, not once
     * per failed host.
     */
    public LoadingDialog socketDialog;
    private Dialog noticeDialog;
    private Socket mSocket;
    private AuToRunTask runTask;
    private String connectingHost;
    /**
     * socket.io fires these callbacks off the main thread, so each listener moves to the UI thread
     * before it touches dialogs, EventBus or fields. A successful connect also resets the host
     * rotation so the next outage starts fresh.
     */
    private Emitter.Listener OnConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("MM", "OnConnect=" + mSocket.connected());
                    if (dialog != null) {
                        dialog.hide();
                    }
                    if (socketDialog != null) {
                        // "onConnect" is posted only if an outage dialog was shown, so subscribers
                        // see it as recovery after "onConnectError".
                        EventBus.getDefault().post("onConnect");
                        socketDialog.dismiss();
                        socketDialog = null;
                    }
                    if (mSocket.connected()) {
                        hosts.clear();
                        index = 0;
                        Log.i("MM", "成功连接，保存地址");
                    }
                    // connectingHost is the host passed to the latest socketConnect, so the saved
                    // "HOST" is always the one that just connected.
                    setString("HOST", connectingHost);//连接成功后保存该地址
                }
            });
        }
    };
    /**
     * Registered for both connect_error and connect_timeout, so a timeout moves the rotation
     * forward the same way an error does.
     */
    private Emitter.Listener OnConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mSocket.connected()) {
                        if (socketDialog == null) {
                            socketDialog = new LoadingDialog(HomeActivity.this);
                            socketDialog.setText("正在连接服务器...");
                            if (!isFinishing())
                                socketDialog.show();
                            EventBus.getDefault().post("onConnectError");
                        }
                        Log.i("MM", "OnConnectError");
                        // When every fetched host has failed, or none was fetched yet, a new list
                        // is requested; the SOCKET branch of success restarts at hosts[0].
                        if (index >= hosts.size()) {
                            index = 0;
                            hosts.clear();
                            getSocketHost();
                        } else {
                            Log.i("MM", "index=" + index);
                            socketConnect(hosts.get(index));
                            index++;
                        }
                    }
                }
            });
        }
    };
    /**
     * Last pushed payload. Only consecutive duplicates are dropped: A, A, B, A posts A, B, A.
     */
    private String lastMessage = "";
    private Emitter.Listener NewMessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("MM", "NewMessageListener" + args[0].toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //过滤重复信息
                    String message = args[0].toString();
                    if (!message.equals(lastMessage)) {
                        Log.i("MM", "乘客端message=" + message + ",messageTemp=" + lastMessage);
                        lastMessage = message;
                        EventBus.getDefault().post(new NewMessageEvent(message));
                    }
                }
            });
        }
    };
    private Emitter.Listener OnlineCountListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };
    /**
     * Filled by the update listener in showCheckDialog and read by its download button.
     */
    private AppBean appBean;

    /**
     * Views and tiles are bound before initData starts requests, because their replies write
     * straight into these views and into categoryArray.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_home, null);
        setContentView(rootView);
        EventBus.getDefault().register(this);

        et_main_search = (EditText) findViewById(R.id.et_main_search);
        headImg_little = (CircularImage) findViewById(R.id.headImg_little);
        vpBanner = (ViewPager) findViewById(R.id.vp_banner);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_banner_point_group);
        viewRedPoint = findViewById(R.id.view_banner_point);

        main_category1 = (LinearLayout) findViewById(R.id.main_category1);
        main_category2 = (LinearLayout) findViewById(R.id.main_category2);
        listView_contener = (LinearLayout) findViewById(R.id.main_listview);

        initCategoryLayout();
        initNav();
        initData();
        setSpecialListener();
        // Published for other code; onDestroy clears it only while it still points at this
        // instance.
        MyApplication.homeActivity = this;
        new UpdateManager2(HomeActivity.this).isUpdate(false);
        // The reply may show the unfinished-trip dialog built in success.
        OrderConnect.getCurrentOrder(HomeActivity.this, HomeActivity.this);
    }

    /**
     * Runs on the main thread after login: it toggles the drawer and checks again for an
     * unfinished trip of the new user.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginSuccessEvent(LoginSuccessEvent event) {
        mNav.toggleLeftDrawer();
        OrderConnect.getCurrentOrder(HomeActivity.this, HomeActivity.this);
    }

    /**
     * Registers with the update SDK, then shows the update check at once if storage write
     * permission is held. Otherwise it goes through the dispatcher, which calls showRwfile once
     * permission is granted.
     */
    private void initCheckVersion() {
        PgyUpdateManager.register(this, "com.cyneza.user");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            HomeActivityPermissionsDispatcher.showRwfileWithCheck(this);

        } else {

            showCheckDialog();
        }
    }

    /**
     * Builds an update listener. When a newer version is reported it parses the result into
     * appBean and shows a dialog whose button downloads appBean's URL. If storage write permission
     * is missing at that moment, it requests the permission instead.
     */
    private void showCheckDialog() {
        new UpdateManagerListener() {

            @Override
            public void onUpdateAvailable(String result) {

                // 将新版本信息封装到AppBean中
                appBean = getAppBeanFromString(result);
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("更新")
                        .setMessage("")
                        .setNegativeButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        if (ActivityCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {

                                            HomeActivityPermissionsDispatcher.showRwfileWithCheck(HomeActivity.this);

                                        } else {

                                            startDownloadTask(
                                                    HomeActivity.this,
                                                    appBean.getDownloadURL());
                                        }
                                    }
                                }).show();
            }

            @Override
            public void onNoUpdateAvailable() {
            }
        };
    }

    /**
     * Subscribes to every String event on the main thread, including the "onConnect" and
     * "onConnectError" this class posts itself. Those match no branch and are ignored, like any
     * other unknown string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void initSocket(String event) {
        if (event.equals("disconnect")) {
            Log.i("MM", "退出登录，断开socket");
            socketDisconnect();
        } else if (event.equals("netStateChanged")) {
            Log.i("MM", "socket=网络状态改变");
            initSocket();
        } else if (event.equals("login")) {
            initSocket();
        } else if (event.equals("checkSocket")) {
            socketReConnect();
        }
    }

    /**
     * Does nothing for a guest (empty user id). A connection always starts from the stored "HOST";
     * the fetched host list is used only after that fails.
     */
    private void initSocket() {
        if (!TextUtils.isEmpty(Utils.getUserId(this))) {
            dialog.show();
            socketConnect(getString("HOST"));
        }
    }

    private void getSocketHost() {
        SystemConnect.getSocketHost(this, this);
    }

    /**
     * connectingHost is recorded first, so OnConnect saves whichever host this call chose. Each
     * new socket gets the same four listeners, then connects and emits "login" with the user id
     * prefixed by "u", e.g. "u42".
     */
    private void socketConnect(String host) {
        connectingHost = host;
        Log.i("MM", "socket地址=" + host);
        // 换地址前关掉旧的连接，否则它仍在重连，错误又触发换地址
        if (mSocket != null) {
            mSocket.off();
            mSocket.close();
        }
        try {
            mSocket = IO.socket(host);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        mSocket.on("new_msg", NewMessageListener);
        mSocket.on("connect", OnConnect);
        mSocket.on("connect_error", OnConnectError);
        // A timeout shares the error handler, so it also moves on to the next host.
        mSocket.on("connect_timeout", OnConnectError);
        mSocket.connect();
        mSocket.emit("login", "u" + Utils.getUserId(this));
    }

    /**
     * Listeners are detached and hosts cleared whether or not the socket is connected, so a socket
     * that is still connecting or retrying stops too.
     */
    private void socketDisconnect() {
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off("new_msg", NewMessageListener);
            mSocket.off("connect", OnConnect);
            mSocket.off("connect_error", OnConnectError);
            mSocket.off("connect_timeout", OnConnectError);
            hosts.clear();
        }
    }

    /**
     * Keeps a socket that is already connected; a missing or disconnected one is rebuilt from the
     * stored host.
     */
    private void socketReConnect() {
        if (mSocket != null) {
            Log.i("MM", "乘客端onResume=是否连接上socket=" + mSocket.connected());
            if (!mSocket.connected()) {
                initSocket();
            }
        } else {
            initSocket();
        }
    }

    /**
     * Unregisters from EventBus before closing the socket, so no String event can start a new
     * connection while the activity is being torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PgyUpdateManager.unregister();
        EventBus.getDefault().unregister(this);
        socketDisconnect();
        if (MyApplication.homeActivity == this) {
            MyApplication.homeActivity = null;
        }
    }

    /**
     * Forwards results to the generated dispatcher, which then calls the matching annotated
     * method: granted, denied or never-ask-again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * True while fewer than two store rows are shown, i.e. the store list has not been filled yet.
     */
    public boolean needGetStore() {
        return listView_contener.getChildCount() < 2;
    }

    /**
     * 获取图形分类对象，方便在请求数据成功后设置图标和标题
     */
    private void initCategoryLayout() {
        // Child 0 of main_category1 is skipped. Every other child of both rows must be a
        // RelativeLayout whose child 0 is an ImageView and child 1 a TextView, as success and
        // showCategory assume.
        for (int i = 1; i < main_category1.getChildCount(); i++) {
            categoryArray.add((RelativeLayout) main_category1.getChildAt(i));
        }
        for (int i = 0; i < main_category2.getChildCount(); i++) {
            categoryArray.add((RelativeLayout) main_category2.getChildAt(i));
        }
    }

    /**
     * Stores are requested here only if a location is already known; otherwise
     * onLocationFirstSuccess requests them when the first fix arrives.
     */
    public void initData() {
        MainListHoder.setActivity(this);
        PersonConnect.getPersonImf(this, this);// 获取用户信息
        PersonConnect.get_banners(this, 3, this);
        PersonConnect.get_category(this, 7, this);
        if (MyApplication.havedLocation()) {
            PersonConnect.get_stores(this, MyApplication.currLat,
                    MyApplication.currLng, this);
        }
    }

    /**
     * Registers this activity to receive location callbacks and wires the search key of the
     * keyboard to PersonConnect.search.
     */
    public void setSpecialListener() {
        MyApplication.setAppLocationListener(this);
        et_main_search
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            UsualTools.hideSoftKeyboard(HomeActivity.this);
                            String key = et_main_search.getText().toString()
                                    .trim();
                            // An empty or all-space query shows a toast and returns false, so the
                            // keyboard action is not consumed.
                            if (TextUtils.isEmpty(key)) {
                                UsualTools.showShortToast(HomeActivity.this,
                                        "搜索内容不能为空");
                            } else {
                                PersonConnect.search(HomeActivity.this, key, 0,
                                        HomeActivity.this);
                                return true;
                            }
                        }
                        return false;
                    }
                });

    }

    /**
     * Every drawer entry and the head image route to onClick below.
     */
    private void initNav() {
        mNav = new SimpleSideDrawer(this);
        mNav.setLeftBehindContentView(R.layout.layout_nav);
        ViewTools.setTextViewListener(mNav, R.id.setting_img, this);

        navHeadImg = (CircularImage) findViewById(R.id.my_head_img);
        navHeadImg.setOnClickListener(this);

        ViewTools.setTextViewListener(mNav, R.id.wallet_text, this);
        ViewTools.setTextViewListener(mNav, R.id.message_text, this);
        ViewTools.setTextViewListener(mNav, R.id.bonus_text, this);
        ViewTools.setTextViewListener(mNav, R.id.record_text, this);
        ViewTools.setTextViewListener(mNav, R.id.bt_become_driver, this);
        ViewTools.setTextViewListener(mNav, R.id.publish_text, this);
    }

    @Override
    public int getStatusBarColor() {
        return 0xffffff;
    }

    /**
     * A user id opens or closes the drawer; a guest is sent to LoginActivity with request code 3,
     * which onActivityResult does not act on.
     */
    public void toggleDrawer(View view) {
        if (!TextUtils.isEmpty(Utils.getUserId(this)))
            mNav.toggleLeftDrawer();
        else
            UsualTools.jumpActivityForResult(this, LoginActivity.class, 3);
    }

    /**
     * Requests stores only while the list is empty, so a list already filled by initData or the
     * cache is not loaded twice.
     */
    public void onLocationFirstSuccess() {
        if (listView_contener.getChildCount() < 1) {
            PersonConnect.get_stores(this, MyApplication.currLat, MyApplication.currLng, this);
        }
    }

    /**
     * Shows the cached nickname at once; the PERSON_INFO reply may replace it later.
     */
    protected void onStart() {
        super.onStart();
        String nickname = PrefUtils.getString(this, "nickname", "");
        if (!TextUtils.isEmpty(nickname)) {
            ViewTools.setStringToTextView(this, R.id.nav_name_text, nickname);
        }
    }

    /**
     * The socket is checked only when fine location is granted; otherwise the dispatcher path runs
     * and showLocation starts positioning once permission is given.
     */
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            HomeActivityPermissionsDispatcher.showLocationWithCheck(this);

        } else {
            socketReConnect();
        }
    }

    /**
     * Guests are sent to login with request code 3 instead of car selection.
     */
    public void onekeyCar(View view) {
        if (!TextUtils.isEmpty(Utils.getUserId(this))) {
            UsualTools.jumpActivity(this, SelectCarTypeActivity.class);
        } else {
            UsualTools.jumpActivityForResult(this, LoginActivity.class, 3);
        }
    }

    /**
     * Tiles get their tag only from a successful category reply, so a tile that was never filled
     * shows the not-available toast. The title passed on is the tile's second child.
     */
    public void showCategory(View view) {
        if (view.getTag() == null) {
            Toast.makeText(this, "该功能暂未开放", Toast.LENGTH_SHORT).show();
        } else {
            TextView name = (TextView) ((RelativeLayout) view).getChildAt(1);
            Intent intent = new Intent(this, CategoryActivity.class);
            intent.putExtra("cat_id", view.getTag().toString());
            intent.putExtra("title", name.getText().toString());
            startActivity(intent);
        }
    }

    public void showList(View view) {
        startActivity(new Intent(this, ListActivity.class));
    }

    /**
     * Request codes 11 and 12 are refreshed in onActivityResult. The ok_btn case hides the notice
     * dialog and opens MainActivity with isMapAddress set.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_text:
                UsualTools.jumpActivity(this, MyWalletActivity.class);
                break;
            case R.id.message_text:
                UsualTools.jumpActivity(this, MessageActivity.class);
                break;
            case R.id.bonus_text:
                UsualTools.jumpActivity(this, RecommendActivity.class);
                break;
            case R.id.my_head_img:
                UsualTools.jumpActivityForResult(this, ImfActivity.class, 12);
                break;
            case R.id.record_text:
                UsualTools.jumpActivityForResult(this, MyTravelActivity.class,
                        11);
                break;
            case R.id.bt_become_driver:
                UsualTools.jumpActivity(this, BecomeDriverActivity.class);
                break;
            case R.id.publish_text:
                UsualTools.jumpActivity(this, MyPublishActivity.class);
                break;
            case R.id.setting_img:
                UsualTools.jumpActivityForResult(this, SettingActivity.class, 1);
                break;
            case R.id.ok_btn:
                noticeDialog.hide();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("isMapAddress", true);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Single entry point for every HTTP reply; the request code selects how result is parsed.
     */
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case OrderConnect.CURRENT_ORDER:
                Log.i("MM", "当前订单信息=" + result);
                OrderCurrentBean currentBean = MyApplication.getGson().fromJson(result, OrderCurrentBean.class);
                if (currentBean.code) {
                    // Status 1 to 5 or 9 counts as an unfinished trip: status 3 shows the dialog,
                    // while 0, 6 or 7 do not.
                    if ((currentBean.data.status > 0 && currentBean.data.status < 6) || currentBean.data.status == 9) {
                        noticeDialog = MyDialog.createNoticeDialog(this, "尊敬的用户，您有未完成状态的行程." + " 如有行程未结束，会导致您无法再次下单！", "去完成行程", false);
                        // The cancel row is made visible and its button only hides the dialog, so
                        // the user may stay on this screen.
                        noticeDialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
                        noticeDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                noticeDialog.hide();
                            }
                        });
                        noticeDialog.show();
                    }
                }
                break;
            case PersonConnect.GET_CATEGORY:
                MyApplication.cateBean = MyApplication.getGson().fromJson(result, CategoryBean.class);
                if (MyApplication.cateBean.code && categoriesPending) {
                    categoriesPending = false;///只加载一次;
                    // The loop follows the reply size and indexes categoryArray directly, so the
                    // reply must hold no more categories than there are tiles.
                    for (int i = 0; i < MyApplication.cateBean.data.size(); i++) {
                        CategoryBean.Category cate = MyApplication.cateBean.data.get(i);
                        RelativeLayout imgLayout = categoryArray.get(i);
                        imgLayout.setTag(cate.id);
                        ImageView img = (ImageView) imgLayout.getChildAt(0);
                        fb.display(img, cate.img);
                        TextView name = (TextView) imgLayout.getChildAt(1);
                        name.setText(cate.cate_name);
                    }
                }
                break;
            case PersonConnect.GET_STORES:
                Log.i("dali", "获取推介店铺信息成功时=" + result);
                // Cached so fail can rebuild the list from the last good reply.
                PrefUtils.setString(this, "stores", result);
                initStores(result);
                break;
            case PersonConnect.SEARCH:
                MainItemBean searchBean = MyApplication.getGson().fromJson(
                        result, MainItemBean.class);
                // Only a successful, non-empty result is stored in MyApplication and opens the
                // list screen; anything else shows the no-results toast.
                if (searchBean.code && searchBean.data.size() > 0) {
                    MyApplication.setSeanchBean(searchBean);
                    Intent intent = new Intent(this, ListActivity.class);
                    intent.putExtra("title", "搜索结果");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "暂无搜索内容", Toast.LENGTH_SHORT).show();
                }
                break;
            case PersonConnect.PERSON_INFO:
                PersonalBean personalBean = MyApplication.getGson().fromJson(
                        result, PersonalBean.class);
                if (personalBean.code) {
                    String avatar = personalBean.data.avatar;
                    String nickname = personalBean.data.nickname;
                    // The literal text "null" is treated like an empty nickname and not shown.
                    if (!TextUtils.isEmpty(nickname) && !nickname.equals("null")) {
                        ViewTools.setStringToTextView(this, R.id.nav_name_text, nickname);
                    }
                    // The default head image is passed both as placeholder and as failure image
                    // for both avatar views.
                    Bitmap bitmap = PictureUtil.readBitMap(this, R.drawable.personal);///默认头像
                    fb.display(headImg_little, avatar, bitmap, bitmap);
                    fb.display(navHeadImg, avatar, bitmap, bitmap);
                }
                break;
            case PersonConnect.GET_BANNERS://轮播图
                Log.i("dali", "http获取轮播图信息=" + result);
                final BannerBean bannerBean = MyApplication.getGson().fromJson(result, BannerBean.class);
                // The adapter gets the whole bean, then initBannerViews adds one indicator dot per
                // entry and starts auto-scrolling.
                vpBanner.setAdapter(new BannerAdapter(bannerBean, HomeActivity.this));
                initBannerViews(bannerBean);
                break;
            case SystemConnect.SOCKET:
                // The list is rebuilt from the reply's "data" array. index is raised after
                // hosts[0] is tried, so the next error goes to hosts[1]. A parse error or an empty
                // array leaves no connect attempt.
                hosts.clear();
                Log.i("MM", "获取socket地址=" + result.toString());
                JSONObject object;
                try {
                    object = new JSONObject(result);
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        hosts.add(data.get(i).toString());
                    }
                    if (!hosts.isEmpty()) {
                        socketConnect(hosts.get(0));
                        index++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds at most three rows and is skipped once three or more children exist. Example: five
     * stores give three rows, two stores give two.
     */
    private void initStores(String result) {
        MainItemBean itemBean = MyApplication.getGson().fromJson(result,
                MainItemBean.class);
        if (itemBean.code && listView_contener.getChildCount() < 3) {
            // 将店铺信息转换为listView的单项
            for (int i = 0; i < 3; i++) {
                if (itemBean.data.size() > i) {
                    MainListHoder hoder = new MainListHoder();
                    hoder.refreshView(itemBean.data.get(i));
                    listView_contener.addView(hoder.getContentView());
                }
            }
        }
    }

    /**
     * Each failed request has its own fallback. Stores use the cached reply or retry while a
     * location is known. Categories always retry. The profile falls back to the cached avatar and
     * nickname.
     */
    public void fail(int requestCode, int statusCode, Throwable error,
                     String content) {
        if (requestCode == PersonConnect.GET_STORES && listView_contener.getChildCount() < 2) {
            String stores = PrefUtils.getString(this, "stores", "");
            if (TextUtils.isEmpty(stores)) {
                if (MyApplication.havedLocation())
                    PersonConnect.get_stores(this, MyApplication.currLat,
                            MyApplication.currLng, this);
                else
                    UsualTools.showShortToast(this, "获取推介店铺失败");
            } else {
                initStores(stores);
            }
        }
        if (requestCode == PersonConnect.GET_CATEGORY) {
            PersonConnect.get_category(this, 7, this);
        }
        if (requestCode == PersonConnect.PERSON_INFO) {
            String headImg = PrefUtils.getString(this, "avatar", "");
            if (!TextUtils.isEmpty(headImg)) {
                Bitmap bitmap = PictureUtil.readBitMap(this, R.drawable.personal);///默认头像
                fb.display(headImg_little, headImg, bitmap, bitmap);
                fb.display(navHeadImg, headImg, bitmap, bitmap);
            }
            String nickname = PrefUtils.getString(this, "nickname", "");
            if (!TextUtils.isEmpty(nickname)) {
                ViewTools.setStringToTextView(this, R.id.nav_name_text, nickname);
            }
        }
    }

    /**
     * 11 comes back from MyTravelActivity and refetches the current order; 12 comes back from
     * ImfActivity and refetches the profile. Other codes and non-OK results are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 11:
                    OrderConnect.getCurrentOrder(this, this);
                    break;
                case 12:
                    PersonConnect.getPersonImf(this, this);// 获取用户信息
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds one 10dp gray dot per banner, each after the first shifted by a 10dp left margin; the
     * red dot's step is measured only after layout.
     */
    private void initBannerViews(final BannerBean bannerBean) {
        //图片指示器
        for (int i = 0; i < bannerBean.data.size(); i++) {//循环设置灰点
            View view = new View(this);
            view.setBackgroundResource(R.drawable.shape_point_gray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10));
            if (i > 0) {
                params.leftMargin = DensityUtils.dp2px(this, 10);
            }
            view.setLayoutParams(params);
            llPointGroup.addView(view);
        }

        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the measurement and the page listener are set up
                // once.
                llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);//移除监听，避免重复调用

                // Dot step equals left edge of dot 1 minus left edge of dot 0. That is 10dp size
                // plus 10dp margin, so 20dp, for example 60px at density 3. With fewer than two
                // banners there is no step, and the red point stays on the only dot.
                if (llPointGroup.getChildCount() > 1) {
                    mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();//获取两点的移动距离
                    vpBanner.setOnPageChangeListener(new BannerPageListener(bannerBean.data.size(), mPointWidth, viewRedPoint));
                }
            }
        });
        vpBanner.setCurrentItem(9000);
        // Returns false, so touches still reach the views below. runTask is assigned a few lines
        // further down, before any touch can be delivered, because touch events are dispatched on
        // the main thread after this method returns.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        runTask.stop();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        runTask.start();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        runTask = new AuToRunTask(vpBanner);
        runTask.start();
    }

    /**
     * Back first closes an open drawer. Otherwise a first press shows the exit toast, and a second
     * within 2000 ms finishes: presses at 0 and 1500 ms exit, while 0 and 2500 ms show the toast
     * again. The menu key is always swallowed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (!mNav.isClosed()) {
                mNav.toggleLeftDrawer();
                return true;
            } else {
                if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
                    currentBackPressedTime = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    finish();
                }
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks the app handler to start positioning with this activity as the message object; the
     * dispatcher calls this only once location permission is held.
     */
    @NeedsPermission( {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} )
    void showLocation() {
        Message msg = Message.obtain();
        msg.what = MyApplication.START_LOCATION;
        msg.obj = HomeActivity.this;
        MyApplication.getHandler().sendMessage(msg);
    }

    /**
     * The rationale dialog lets the user proceed with or cancel the pending location request.
     */
    @OnShowRationale( {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} )
    void showRationaleForLocation(PermissionRequest request) {
        showRationaleDialog(R.string.permission_location_rationale, request);
    }

    @OnPermissionDenied( {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} )
    void onLocationDenied() {
        Toast.makeText(this, R.string.permission_location_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain( {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION} )
    void onLocationNeverAskAgain() {
        Toast.makeText(this, R.string.permission_location_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached through the dispatcher once storage permission is granted, and then runs the same
     * update check as initCheckVersion.
     */
    @NeedsPermission( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} )
    void showRwfile() {
        showCheckDialog();
    }

    @OnShowRationale( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} )
    void showRationaleForRwfile(PermissionRequest request) {
        showRationaleDialog(R.string.permission_rwfile_rationale, request);
    }

    @OnPermissionDenied( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} )
    void onRwfileDenied() {
        Toast.makeText(this, R.string.permission_rwfile_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain( {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE} )
    void onRwfileNeverAskAgain() {
        Toast.makeText(this, R.string.permission_rwfile_never_askagain, Toast.LENGTH_SHORT).show();
    }
}
