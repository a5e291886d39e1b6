/*
 * Shows and edits the user's profile. onCreate inflates the layout, builds the age wheel and the
 * photo popup, and fetches the profile through PersonConnect, with this activity as the HTTP
 * callback. Tapping a row opens the wheel panel, the sex chooser, or another activity
 * (ImfEditActivity under code 6, AddressSelectActivity under 7), and camera, gallery and crop
 * results arrive in onActivityResult. Each edit or avatar upload is sent to the server. When the
 * response's code is true, success() sets RESULT_OK and fetches the profile again, so the screen
 * is redrawn from the server copy. The progress dialog is shown before each request and hidden in
 * success() or fail().
 */
package com.cyneza.user.person;

import adapter.ArrayWheelAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import bean.BaseBean;
import bean.PersonalBean;

import com.cyneza.user.AddressSelectActivity;
import com.cyneza.user.MyActivity;
import com.cyneza.user.PopWindowUtil;
import com.cyneza.user.R;
import com.cyneza.user.login.RevisePasswordActivity;
import com.loopj.android.http.RequestParams;
import com.tools.SystemTools;
import com.tools.UsualTools;
import com.tools.ViewTools;
import com.view.circularimg.CircularImage;

import connect.PersonConnect;

import entity.MapEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import listener.OnWheelChangedListener;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.ActivityCode;
import pub.MHttpUtils;
import pub.MyApplication;
import pub.PrefUtils;
import pub.Utils;
import pub.WheelView;

/**
 * 个人资料页
 */
@RuntimePermissions
public class ImfActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Root view of the inflated layout, kept so the photo popup can be anchored to it from onClick
     * and showRwfile.
     */
    private View parentView;

    private PopWindowUtil poUtil;

    /**
     * Age labels, filled by initAdapter; sure_text reads the chosen one back by the wheel's
     * current index, so this list and the wheel adapter must keep the same order.
     */
    private ArrayList<String> list = new ArrayList<>();

    // 年龄
    private WheelView ageWheel;

    // 头像
    private CircularImage headImg;

    // 地址
    private WheelView shengWV = null;
    /**
     * These stay null until initAddress runs. The address branch of sure_text can only read them
     * after the address row has been tapped.
     */
    private WheelView shiWV = null;

    /**
     * Request code for the avatar upload, matched by success().
     */
    private final int UPLOAD_PIC = 1004;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated by hand rather than set by layout id, so that parentView can be kept for the
        // popup.
        parentView = View.inflate(this, R.layout.activity_imf, null);
        setContentView(parentView);
        initModule();
        initData();
    }

    /**
     * Only these three rows respond before the profile arrives; head, name, sex, age, sign,
     * password and the wheel buttons are wired in success() after a successful PERSON_INFO
     * response.
     */
    public void initModule() {
        setBackBtn();
        setMyTitle("个人资料");

        setRListener(R.id.store_layout);
        setRListener(R.id.address_layout);
        setRListener(R.id.address_detail_layout);
    }

    /**
     * Registers this activity as click listener on a RelativeLayout row; setTListener does the
     * same for TextViews.
     */
    private void setRListener(int id) {

        ViewTools.setRelativeLayoutListener(this, id, this);
    }

    private void setTListener(int id) {

        ViewTools.setTextViewListener(this, id, this);
    }

    public void initData() {

        initAdapter();

        poUtil = new PopWindowUtil(this);
        poUtil.initPopWindow(this, true);

        // The dialog stays up until success() or fail() handles the PERSON_INFO response.
        dialog.setText("获取个人信息中...");
        dialog.show();
        PersonConnect.getPersonImf(this, this);
    }

    private void initAdapter() {

        // Adds 38 labels, from "60年" at index 0 to "97年" at index 37, because the bound 98 is
        // exclusive.
        for (int i = 60; i < 98; i++) {
            list.add(i + "年");
        }

        ageWheel = (WheelView) findViewById(R.id.age_wheel);
        ageWheel.setVisibleItems(7);
        ageWheel.setAdapter(new ArrayWheelAdapter<Object>(list.toArray()));
        // Cyclic, so scrolling past "97年" wraps round to "60年".
        ageWheel.setCyclic(true);
    }

    /**
     * 跳转到个人资料修改
     */
    private void jumpToEditActivity(String title) {

        // The title is the only extra. Code 6 brings ImfEditActivity's RESULT_OK back to
        // onActivityResult, which refreshes the profile.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        UsualTools.jumpActivityForResult(this, ImfEditActivity.class, bundle, 6);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancel_text:
                ViewTools.setGone(this, R.id.wheel_layout);
                break;

            case R.id.head_layout:
                // Both storage permissions must be held before the photo popup opens; otherwise
                // the dispatcher asks for them and opens the popup through showRwfile once they
                // are granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    poUtil.showPopWindow(parentView);
                } else {
                    ImfActivityPermissionsDispatcher.showRwfileWithCheck(this);
                    // Returning here skips the super.onClick call at the end of the method.
                    return;
                }

                break;

            case R.id.name_layout:

                jumpToEditActivity("昵称");
                break;

            case R.id.sex_layout:
                ViewTools.setVisible(this, R.id.sex_select_layout);
                break;

            case R.id.age_layout:
                // The age and address wheels share wheel_layout; hiding the address wheels and
                // showing age_wheel is what makes sure_text submit an age.
                ViewTools.setGone(this, R.id.ll_adress_wheel);
                ViewTools.setVisible(this, R.id.wheel_layout);
                ViewTools.setVisible(this, R.id.age_wheel);
                break;

            case R.id.sign_layout:
                jumpToEditActivity("签名");
                break;

            case R.id.store_layout:

                jumpToEditActivity("店名");
                break;

            case R.id.address_layout:

                ViewTools.setVisible(this, R.id.wheel_layout);
                // Hiding age_wheel sends sure_text down the address branch; initAddress then shows
                // and fills the province and city wheels.
                ViewTools.setGone(this, R.id.age_wheel);
                initAddress();

                break;

            case R.id.address_detail_layout:

                Intent intent = new Intent(this, AddressSelectActivity.class);
                // Extras for AddressSelectActivity; its RESULT_OK returns under code 7 with a
                // MapEntity in "entity".
                intent.putExtra("hideLayout", true);
                intent.putExtra("hint", "请输入您的店铺所在位置");

                startActivityForResult(intent, 7);

                break;

            case R.id.password_layout:

                UsualTools.jumpActivity(this, RevisePasswordActivity.class);
                break;

            case R.id.sure_text:

                dialog.setText("提交信息中...");
                dialog.show();

                ViewTools.setGone(this, R.id.wheel_layout);

                // Whichever wheel is shown decides what gets submitted. Age example: current item
                // 5 sends "65年" as the age value.
                if (ageWheel.getVisibility() == View.VISIBLE) {

                    PersonConnect.personImfEdit(this, "age", list.get(ageWheel.getCurrentItem()), this);
                } else {

                    // The address is built from four parts: the province name, the province
                    // wheel's label, the city name for that province and the city wheel's label.
                    // For province index 0 the labels are "市" and "区" (see chosePlce).
                    String address = ActivityCode.province[shengWV.getCurrentItem()]
                            + shengWV.getLabel()
                            + ActivityCode.citys[shengWV.getCurrentItem()]
                            [shiWV.getCurrentItem()] + shiWV.getLabel();

                    PersonConnect.personImfEdit(this, "address", address, this);
                }
                break;

            case R.id.sex_back_btn:

                ViewTools.setGone(this, R.id.sex_select_layout);
                break;

            case R.id.male_text:

                dialog.setText("提交信息中");
                dialog.show();

                // The sex label is cleared at once; new text only appears when the
                // PERSON_INFO_EDIT response triggers a fresh PERSON_INFO fetch.
                ViewTools.setStringToTextView(this, R.id.sex_text, "");

                ViewTools.setGone(this, R.id.sex_select_layout);
                // Sex is sent as "1" here and as "0" below. success() shows "1" as 男, any other
                // non-empty value as 女, and an empty value as 请完善.
                PersonConnect.personImfEdit(this, "sex", "1", this);
                break;

            case R.id.female_text:

                dialog.setText("提交信息中");
                dialog.show();

                ViewTools.setStringToTextView(this, R.id.sex_text, "");

                ViewTools.setGone(this, R.id.sex_select_layout);
                PersonConnect.personImfEdit(this, "sex", "0", this);
                break;

            case R.id.item_popupwindows_Photo:

                // Starts the gallery pick; the result comes back to onActivityResult as
                // PICK_PICTURE_CODE.
                SystemTools.getImageUrlFromPhone(this);
                poUtil.hidePopWindow();

                break;
        }

        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {

        // requestCode tells which request this response answers: the profile fetch, the avatar
        // upload (UPLOAD_PIC), or any field edit, since all field edits share PERSON_INFO_EDIT.
        switch (requestCode) {
            case PersonConnect.PERSON_INFO:

                Log.i("MM", "个人信息=" + result);
                PersonalBean personalBean = MyApplication.getGson().fromJson(result, PersonalBean.class);

                if (personalBean.code) {

                    // Shown when the server sends no sex value.
                    String sexS = "请完善";

                    if(!TextUtils.isEmpty(personalBean.data.sex)){

                        if(personalBean.data.sex.equals("1")){

                            sexS = "男";
                        }else{

                            sexS = "女";
                        }
                    }

                    // The head row gets its listener only here, after the profile arrives; the
                    // avatar URL is also saved in preferences under "avatar".
                    headImg = (CircularImage) findViewById(R.id.head_img);
                    setRListener(R.id.head_layout);
                    fb.display(headImg, personalBean.data.avatar);
                    PrefUtils.setString(this, "avatar", personalBean.data.avatar);

                    ViewTools.setStringToTextView(this, R.id.name_text, personalBean.data.nickname);
                    ViewTools.setStringToTextView(this, R.id.sex_text, sexS);
                    ViewTools.setStringToTextView(this, R.id.age_text, personalBean.data.age);
                    ViewTools.setStringToTextView(this, R.id.phone_text, personalBean.data.tel);
                    ViewTools.setStringToTextView(this, R.id.sign_text, personalBean.data.signature);
                    ViewTools.setStringToTextView(this, R.id.store_name_text, personalBean.data.store);
                    ViewTools.setStringToTextView(this, R.id.address_text, personalBean.data.address);
                    ViewTools.setStringToTextView(this, R.id.address_detail_text, personalBean.data.address_detail);

                    setRListener(R.id.name_layout);
                    setRListener(R.id.sex_layout);
                    setRListener(R.id.age_layout);
                    setRListener(R.id.sign_layout);

                    setRListener(R.id.password_layout);

                    setTListener(R.id.sure_text);
                    setTListener(R.id.cancel_text);

                    setTListener(R.id.male_text);
                    setTListener(R.id.female_text);

                    ViewTools.setButtonListener(this, R.id.sex_back_btn, this);

                } else {

                    UsualTools.showShortToast(this, personalBean.msg);
                }
                break;

            case UPLOAD_PIC:

                BaseBean upBean = MyApplication.getGson().fromJson(result, BaseBean.class);

                if (upBean.code) {

                    // RESULT_OK tells the calling activity that the profile changed; the fresh
                    // fetch redraws this screen.
                    setResult(Activity.RESULT_OK);
                    PersonConnect.getPersonImf(this, this);

                } else {

                    UsualTools.showShortToast(this, upBean.msg);
                }
                break;

            case PersonConnect.PERSON_INFO_EDIT:

                BaseBean baseBean = MyApplication.getGson().fromJson(result, BaseBean.class);

                if (baseBean.code) {

                    setResult(Activity.RESULT_OK);
                    PersonConnect.getPersonImf(this, this);
                } else {

                    UsualTools.showShortToast(this, baseBean.msg);
                }
                break;
        }

        // Hides the dialog for every request code, including codes no case above matches.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {

        // Every failure gets the same network-error toast, whatever the request.
        UsualTools.showNetErrorToast(getApplicationContext());
        dialog.hide();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that are not RESULT_OK only reach super.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                //拍照修改头像
                case SystemTools.TAKE_PICTURE_CODE:

                    // The camera may return a thumbnail Bitmap in the "data" extra; data itself
                    // can be null when the camera wrote to EXTRA_OUTPUT.
                    Bitmap photo = data == null ? null : (Bitmap) data.getParcelableExtra("data");

                    File upFile = null;

                    long uptime = SystemClock.uptimeMillis();
                    // The name comes from uptimeMillis, so an uptime of 123456 gives
                    // "<filesDir>/123456.jpg" and each capture gets its own file in app storage.
                    String path = getFilesDir() + "/" + uptime + ".jpg";

                    if (photo != null) {

                        upFile = new File(path);

                        FileOutputStream out;
                        try {

                            out = new FileOutputStream(upFile);
                            // JPEG at quality 100. An IOException is only logged, and the file is
                            // still passed to uploadPic.
                            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // 相机按 EXTRA_OUTPUT 写了文件、不带缩略图时，上传它写的照片
                        upFile = new File(SystemTools.imageUri.getPath());
                    }

                    uploadPic(this, upFile, this);
                    break;

                //选择相册中的图片
                case SystemTools.PICK_PICTURE_CODE:

                    if (data != null) {

                        Uri selectedImage = data.getData();
                        // The picked image goes through a 400 by 400 crop to "head.jpg" before
                        // upload; the crop result returns as CROP_PICTURE_CODE.
                        SystemTools.cropImageUri(this, selectedImage, 400, 400, "head.jpg");
                    }

                    break;

                //裁剪图片后回调该方法
                case SystemTools.CROP_PICTURE_CODE:
                    if (data != null) {

                        // Uploads the crop output read from SystemTools.HEAD_PATH, not anything
                        // taken from data.
                        File file = new File(SystemTools.HEAD_PATH);
                        uploadPic(this, file, this);
                    }
                    break;

                case 6:

                    // ImfEditActivity has already saved the change, so only a refresh is needed
                    // here.
                    setResult(Activity.RESULT_OK);
                    PersonConnect.getPersonImf(this, this);
                    break;

                // 设置店铺详细地址
                case 7:

                    if (data != null) {

                        MapEntity mapEntity = (MapEntity) data.getSerializableExtra("entity");

                        // Sends the place name as address_detail together with its coordinates.
                        // The request uses PERSON_INFO_EDIT, so success() treats the response like
                        // any other field edit.
                        RequestParams params = new RequestParams();
                        params.put("user_id", Utils.getUserId(this));
                        params.put("address_detail", mapEntity.getName());
                        params.put("store_latitude", Double.valueOf(mapEntity.getLat()));
                        params.put("store_longitude", Double.valueOf(mapEntity.getLng()));

                        dialog.setText("提交店铺详细地址中...");
                        dialog.show();
                        MHttpUtils.connect(this, "http://api.app.example/users/user/edit", params, PersonConnect.PERSON_INFO_EDIT, this);
                    }

                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the dispatcher, which calls showRwfile or a denial handler for the
        // request codes it owns.
        ImfActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    /**
     * 上传头像
     *
     * @param caller   上下文
     * @param upfile   头像文件
     * @param callback 回调
     */
    public void uploadPic(ImfActivity caller, File upfile, MHttpUtils.HttpCallback callback) {

        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(caller));

        // If upfile does not exist, RequestParams.put throws FileNotFoundException; it is only
        // logged, and the request still goes out with user_id and img_type.
        try {

            System.out.println("upfile=" + upfile.length());
            params.put("upfile", upfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        params.put("img_type", "1");

        dialog.setText("上传头像中...");
        dialog.show();
        // Posted with UPLOAD_PIC, so that case in success() handles the response.
        MHttpUtils.postIMG("http://api.app.example/system/upload_img", params, UPLOAD_PIC, callback);
    }

    /**
     * 初始化地址选择
     */
    private void initAddress() {

        // Shows the address wheels inside wheel_layout and fills them; runs each time the address
        // row is tapped.
        View view = findViewById(R.id.ll_adress_wheel);
        view.setVisibility(View.VISIBLE);

        shengWV = (WheelView) view.findViewById(R.id.place_sheng);
        shiWV = (WheelView) view.findViewById(R.id.place_shi);

        shengWV.setVisibleItems(7);
        shiWV.setVisibleItems(7);

        shengWV.setCyclic(true);
        shiWV.setCyclic(true);

        chosePlce();
    }

    private void chosePlce() {

        shengWV.setAdapter(new ArrayWheelAdapter<Object>(ActivityCode.province));
        // The city list is chosen by the province wheel's current item, so the province adapter
        // must be set first.
        shiWV.setAdapter(new ArrayWheelAdapter<Object>(ActivityCode.citys[shengWV.getCurrentItem()]));

        // Items 0 to 3 get the labels 市 and 区, and every later item gets 省 and 市; the listener
        // below repeats the same rule.
        if (shengWV.getCurrentItem() < 4) {

            shengWV.setLabel("市");
            shiWV.setLabel("区");
        } else {

            shengWV.setLabel("省");
            shiWV.setLabel("市");
        }

        shengWV.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // On each province change the city list is swapped for that province's cities and
                // reset to index 0, so an old city index cannot point past a shorter list.
                shiWV.setAdapter(new ArrayWheelAdapter<Object>(ActivityCode.citys[shengWV
                        .getCurrentItem()]));
                shiWV.setCurrentItem(0);

                if (shengWV.getCurrentItem()<4) {

                    shengWV.setLabel("市");
                    shiWV.setLabel("区");
                } else {

                    shengWV.setLabel("省");
                    shiWV.setLabel("市");
                }
            }
        });

    }

    //…………………………………………………………动态权限申请………………………………………………………………
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRwfile() {
        // Called by the dispatcher, directly or after a grant, once both storage permissions are
        // held.
        poUtil.showPopWindow(parentView);


    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForRwfile(PermissionRequest request) {
        // The request passed in lets the dialog ask again (proceed) or give up (cancel).
        showRationaleDialog(R.string.permission_rwfile_rationale, request);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onRwfileDenied() {
        Toast.makeText(this, R.string.permission_rwfile_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onRwfileNeverAskAgain() {
        Toast.makeText(this, R.string.permission_rwfile_never_askagain, Toast.LENGTH_SHORT).show();
    }
}
