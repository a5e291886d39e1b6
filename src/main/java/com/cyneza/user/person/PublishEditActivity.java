/*
 * Lets a user create a new listing or, when started with a non-empty "store_id" extra, load an
 * existing one and update it. The form has a category picked from a wheel built from
 * MyApplication.cateBean, plus price, title, description and up to four images; each image is
 * taken or picked, cropped, uploaded, and its returned URL kept in the images slots. Every server
 * call passes this activity as callback, so success and fail branch on the request code. onResume
 * re-checks the shop address, and a new listing is only sent once that reply exists and
 * isShopAddress accepts it. Camera and storage actions go through
 * PublishEditActivityPermissionsDispatcher, which calls back into the annotated methods at the
 * end.
 */
package com.cyneza.user.person;

import adapter.ArrayWheelAdapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.BaseBean;
import bean.CategoryBean;
import bean.StoreDetailBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.PopWindowUtil;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PersonConnect;
import connect.SystemConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.MHttpUtils;
import pub.MyApplication;
import pub.MyDialog;
import pub.OpenCameraActivity;
import com.tools.SystemTools;
import pub.WheelView;

@RuntimePermissions
public class PublishEditActivity extends MyActivity implements
        MHttpUtils.HttpCallback {

    private WheelView categoryWheel;
    private TextView tv_sort;
    /**
     * Four image URL slots whose index matches the image views add_pic, add_pic_1, add_pic_2 and
     * add_pic_3; an empty string marks a free slot, and only non-empty entries are sent on
     * publish.
     */
    private List<String> images;
    /**
     * Categories in the same order as list, so one wheel index selects both a name in list and its
     * id here.
     */
    private ArrayList<CategoryBean.Category> data;
    /**
     * Category names shown by the wheel, appended in initAdapter in the same order as data.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private EditText et_input_price, baby_title, shop_desc;
    private PopWindowUtil poUtil;
    /**
     * Stays null until the first SHOPADDRESS reply is parsed in success; isShopAddress reads it.
     */
    private BaseBean shopAddressBean;
    private View parentView;
    private File upFile;
    /**
     * Set from the tapped view's tag in addPic and read when the UPLOAD_IMG reply arrives, so the
     * uploaded URL lands in the slot tapped last.
     */
    private int position = 0; //设置图片 的位置
    /**
     * True when a store_id extra was given; it picks the title and button text, sends
     * publish_update instead of publish_edit, and lets isShopAddress pass.
     */
    private boolean isUpdateEdite;
    private String store_id;
    /**
     * Built lazily in isShopAddress and reused; its ok_btn click is handled in onClick.
     */
    private Dialog dialogMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept because the image popup is shown anchored to it.
        parentView = View.inflate(this,R.layout.activity_publish_edit,
                null);
        setContentView(parentView);

        et_input_price = (EditText) findViewById(R.id.et_input_price);
        baby_title = (EditText) findViewById(R.id.baby_title);
        shop_desc = (EditText) findViewById(R.id.shop_desc);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        // The slots must exist before a detail reply arrives, since showImages writes into them.
        initImageList();
        store_id = getIntent().getStringExtra("store_id");
        if (TextUtils.isEmpty(store_id)) {
            isUpdateEdite = false;
        } else {
            isUpdateEdite = true;
            dialog.setText("获取信息中...");
            dialog.show();
            // The detail reply is handled in the GET_PUBLISH_DETAIL branch of success, which fills
            // the form.
            PersonConnect.getPublishDetail(this, getIntent().getStringExtra("store_id"), this);
        }

        // Runs after isUpdateEdite is set, because initData reads it for the title and button
        // text.
        initData();

    }

    private void initImageList() {
        images = new ArrayList<>();
        images.add("");
        images.add("");
        images.add("");
        images.add("");
    }

    public void initData() {
        setBackBtn();
        if (isUpdateEdite) {
            setMyTitle("更新发布");
            ((Button) findViewById(R.id.publish_button)).setText("更新");
        } else {
            setMyTitle("我要发布");
        }
        initAdapter();
        poUtil = new PopWindowUtil(this);
        poUtil.initPopWindow(this, false);
    }

    /**
     * Fills the wheel from the shared category data; if MyApplication.cateBean is null the wheel
     * stays empty and confirmSort does nothing.
     */
    private void initAdapter() {

        if (MyApplication.cateBean != null) {
            data = MyApplication.cateBean.data;
            for (int i = 0; i < data.size(); i++) {
                CategoryBean.Category category = data.get(i);
                list.add(category.cate_name);
            }
        }

        categoryWheel = (WheelView) findViewById(R.id.type_wheel);
        categoryWheel.setVisibleItems(5);
        categoryWheel.setAdapter(new ArrayWheelAdapter<Object>(list.toArray()));
        categoryWheel.setCyclic(true);
    }

    /**
     * Finds the category whose id equals cat_id and shows its name with the id as tag, the same
     * tag confirmSort sets; e.g. cat_id 7 selects the entry with id 7, and with no match tv_sort
     * is left as it was.
     */
    private void chooseRightCat(int cat_id) {
        if (MyApplication.cateBean != null) {
            data = MyApplication.cateBean.data;
            for (int i = 0; i < data.size(); i++) {
                CategoryBean.Category category = data.get(i);
                if (category.id == cat_id) {
                    tv_sort.setText(category.cate_name);
                    tv_sort.setTag(cat_id);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测店铺的地址是否设置
        PersonConnect.haveShopAddress(this, this);
    }

    /**
     * Toggles the overlay and the wheel panel together, using the panel's visibility as the state.
     */
    public void showSortLayout(View view) {
        if (ViewTools.isShow(this, R.id.sort_wheel_layout)) {
            ViewTools.setInvisible(this, R.id.trans_view);
            ViewTools.setInvisible(this, R.id.sort_wheel_layout);
        } else {

            ViewTools.setVisible(this, R.id.trans_view);
            ViewTools.setVisible(this, R.id.sort_wheel_layout);
        }
    }

    public void hideWheelLayout(View view) {
        ViewTools.setInvisible(this, R.id.trans_view);
        ViewTools.setInvisible(this, R.id.sort_wheel_layout);
    }

    /**
     * The wheel index is used for both list and data; e.g. index 2 shows list.get(2) and tags
     * data.get(2).id, which confirmPublish later reads as the category id.
     */
    public void confirmSort(View view) {
        if (list.size() > 0) {
            tv_sort.setText(list.get(categoryWheel.getCurrentItem()));
            tv_sort.setTag(data.get(categoryWheel.getCurrentItem()).id);
        }
        ViewTools.setInvisible(this, R.id.trans_view);
        ViewTools.setInvisible(this, R.id.sort_wheel_layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:
                //去店铺信息页面
                dialogMsg.dismiss();
                startActivity(new Intent(this, ImfActivity.class));
                break;
            case R.id.item_popupwindows_camera: //拍摄照片
                poUtil.hidePopWindow();
                // The camera permission is checked here; when it is missing the dispatcher chooses
                // between opening the camera, showing a rationale and asking the system.
                if (ActivityCompat.
                        checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    PublishEditActivityPermissionsDispatcher.showCameraWithCheck(PublishEditActivity.this);
                } else {
                    // Same steps as showCamera: the flag on SystemTools is set before
                    // OpenCameraActivity is started for TAKE_PICTURE_CODE.
                    SystemTools.TAKE_PICTURE = true;
                    Intent intent = new Intent(this, OpenCameraActivity.class);
                    startActivityForResult(intent, SystemTools.TAKE_PICTURE_CODE);
                }
                break;
            case R.id.item_popupwindows_Photo: //相册选择
                SystemTools.getImageUrlFromPhone(this);
                poUtil.hidePopWindow();
                break;
        }
    }

    /**
     * 从本地图库或相册获取图片
     *
     * @param view
     */
    public void addPic(View view) {
        // The view's tag is a slot number as a string, e.g. "2" selects slot 2 and the add_pic_2
        // view.
        position = Integer.parseInt((String) view.getTag());
        UsualTools.hideSoftKeyboard(PublishEditActivity.this);
        // 以上方法 兼容android 6.0
        if (ActivityCompat.
                checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) { //获得读写权限
            // Only READ_EXTERNAL_STORAGE is checked here, but the dispatcher checks both read and
            // write before opening the popup.
            PublishEditActivityPermissionsDispatcher.showRwfileWithCheck(PublishEditActivity.this);
        } else {
            poUtil.showPopWindow(parentView);
        }
    }

    /**
     * Checks category, price, title, description, category id and images in that order; the first
     * failure shows a toast and returns without sending anything.
     */
    public void confirmPublish(View view) {
        String category = tv_sort.getText().toString();
        String price = et_input_price.getText().toString().trim();
        String title = baby_title.getText().toString().trim();
        String desc = shop_desc.getText().toString().trim();
        if (TextUtils.isEmpty(category)) {
            UsualTools.showShortToast(this, "亲，请先选择分类后再发布");
            return;
        }
        if (TextUtils.isEmpty(price)) {
            UsualTools.showShortToast(this, "亲，请先输入价格后再发布");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            UsualTools.showShortToast(this, "亲，请先输入宝贝标题后再发布");
            return;
        }
        if (TextUtils.isEmpty(desc)) {
            UsualTools.showShortToast(this, "亲，请先输入店铺描述后再发布");
            return;
        }
        String cat_id = tv_sort.getTag().toString();
        if (TextUtils.isEmpty(cat_id)) {
            UsualTools.showShortToast(this, "获取分类ID出错");
            return;
        }

        boolean hasImage = false;
        // Collects only filled slots, e.g. ["", "u1", "", "u3"] becomes ["u1","u3"], sent as a
        // JSON string.
        JSONArray json = new JSONArray();
        for (int i = 0; i < images.size(); i++) {
            if (!images.get(i).equals("")) {
                hasImage = true;
                json.put(images.get(i));
            }
        }
        if (!hasImage) {
            UsualTools.showShortToast(this, "亲，请先选择至少一张封面图后再发布");
            return;
        }
        // An update skips the shop address check; a new listing is sent only when isShopAddress
        // returns true.
        if (isUpdateEdite) {
            dialog.setText("更新信息提交中...");
            dialog.show();
            PersonConnect.publish_update(this, store_id, cat_id, price, desc, title, json.toString(), this);
        } else {
            if (isShopAddress()) {
                dialog.setText("  发布信息中...");
                dialog.show();
                PersonConnect.publish_edit(this, cat_id, price, desc, title, json.toString(), this);
            }
        }
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case PersonConnect.GET_PUBLISH_DETAIL:  //根据 借口查询到详情后 刷新页面中的信息
                Log.i("publish_edit", "http获取详情=" + result);
                StoreDetailBean storeDetail = MyApplication.getGson().fromJson(result, StoreDetailBean.class);
                // When code is false only msg is shown and the form keeps its contents.
                if (storeDetail.code) {
                    //刷新页面 图片 标题 内容介绍 价格 分类目录
                    if (storeDetail.data.img != null) {
                        for (int i = 0; i < storeDetail.data.img.size(); i++) {
                            // Each returned URL i goes to slot i and its image view.
                            showImages(storeDetail.data.img.get(i), i);
                        }
                    }
                    baby_title.setText(storeDetail.data.title);
                    et_input_price.setText(storeDetail.data.cur_price);
                    shop_desc.setText(storeDetail.data.intro);
                    // The category is restored by id lookup, not by moving the wheel.
                    chooseRightCat(storeDetail.data.cat_id);
                } else {
                    UsualTools.showShortToast(this, storeDetail.msg);
                }
                break;
            case PersonConnect.PUBLISH_EDIT:  // 发布或更新成功后关闭页面并通知刷新
            case PersonConnect.PUBLISH_UPDATE:
                BaseBean bean = MyApplication.getGson().fromJson(result, BaseBean.class);
                // On success the caller receives RESULT_OK with needReflesh set to true and the
                // page closes; msg is shown in both cases.
                if (bean.code) {
                    Intent intent = new Intent();
                    intent.putExtra("needReflesh", true);
                    setResult(RESULT_OK, intent);
                    finish(); //关闭发布页面
                }
                UsualTools.showShortToast(this, bean.msg);
                break;
            case PersonConnect.SHOPADDRESS: //查询是否有店铺地址
                shopAddressBean = MyApplication.getGson().fromJson(result, BaseBean.class);
                // Called for its side effect: the notice dialog appears when no address is set;
                // the returned value is not used here.
                isShopAddress();
                break;
            case SystemConnect.UPLOAD_IMG:// 上传图片后的回调
                if (dialog != null) {
                    dialog.hide();
                }
                try {
                    // Expects "msg", a boolean "code" and "data" holding "img_url"; a parse error
                    // is only printed.
                    JSONObject object = new JSONObject(result);
                    String msg = object.get("msg").toString();
                    UsualTools.showShortToast(this, msg);
                    if (object.getBoolean("code")) {
                        JSONObject dataObj = (JSONObject) object.get("data");
                        String imageUrl = dataObj.getString("img_url");
                        // The URL goes to the slot recorded by addPic before the upload began.
                        showImages(imageUrl, position);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        dialog.hide();
    }

    /**
     * Returns true when the reply's code is true, its msg is non-empty, or the page is in update
     * mode; e.g. code false, empty msg and a new listing gives false and shows the notice dialog.
     */
    private boolean isShopAddress() {
        boolean flag = false;
        // No reply to the address check yet (it is still on its way or could not be sent).
        if (shopAddressBean == null) {
            UsualTools.showNetErrorToast(this);
            return false;
        }
        //如果店铺地址设置了,则继续执行逻辑
        if (shopAddressBean.code != false || !TextUtils.isEmpty(shopAddressBean.msg) || isUpdateEdite) {
            flag = true;
        } else {
            //提示, 现在去设置
            if (dialogMsg == null) {
                dialogMsg = MyDialog.createNoticeDialog(this, "尊敬的用户！在发布新的信息时，需要您的店铺名和店铺详细地址。请先设置好再返回发布信息吧！",
                        "去设置店名和地址", false);
            }
            dialogMsg.show();
        }
        return flag;
    }

    /**
     * Records the URL in the slot, then updates the matching image view for slots 0 to 3.
     */
    private void showImages(String imageUrl, int position) {
        images.set(position, imageUrl);
        switch (position) {
            case 0:
                fb.display(findViewById(R.id.add_pic), imageUrl);
                break;
            case 1:
                fb.display(findViewById(R.id.add_pic_1), imageUrl);
                break;
            case 2:
                fb.display(findViewById(R.id.add_pic_2), imageUrl);
                break;
            case 3:
                fb.display(findViewById(R.id.add_pic_3), imageUrl);
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable,
                     String errorResponse) {
        // Detail load, publish, update and image upload close the dialog and show a network error.
        if (requestCode == PersonConnect.GET_PUBLISH_DETAIL
                || requestCode == SystemConnect.UPLOAD_IMG
                || requestCode == PersonConnect.PUBLISH_EDIT
                || requestCode == PersonConnect.PUBLISH_UPDATE) {
            dialog.hide();
            UsualTools.showNetErrorToast(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored at every step of the camera, album and crop
        // chain.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SystemTools.TAKE_PICTURE_CODE:  //相机拍摄
                    // The photo from the camera is passed to cropping at 1000 by 1000, and the
                    // crop result comes back under CROP_PICTURE_CODE.
                    SystemTools.cropImageUri(this,
                            SystemTools.imageUri, 1000, 1000);
                    break;
                case SystemTools.PICK_PICTURE_CODE://相册图片
                    if (data != null) {
                        Uri originalUri = data.getData(); //获得图片的uri
                        SystemTools.cropImageUri(this,
                                originalUri, 1000, 1000);
                    }
                    break;
                case SystemTools.CROP_PICTURE_CODE: //获取裁剪图并上传
                    Log.i("publish_edit", "CROP_IMAGE_CODE");
                    if (data != null) {
                        // The cropped image is read from SystemTools.HEAD_PATH, not from data; the
                        // dialog cannot be cancelled until the upload reply or failure hides it.
                        File file = new File(SystemTools.HEAD_PATH);
                        dialog.setText("图片上传中...");
                        dialog.setCancelable(false);
                        dialog.show();
                        SystemConnect.uploadImg(this, file, 8, this);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can match its request code to the camera or
        // storage handlers.
        PublishEditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reads the DATA column of the first row for the uri; returns null when the query has no rows.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver()
                .query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        Log.i("MM", "file path = " + res);
        return res;
    }

    @NeedsPermission({Manifest.permission.CAMERA})
    void showCamera(){
        SystemTools.TAKE_PICTURE = true;
        Intent intent = new Intent(this, OpenCameraActivity.class);
        startActivityForResult(intent, SystemTools.TAKE_PICTURE_CODE);
    }

    @OnShowRationale(Manifest.permission.CAMERA)
    void showRationaleForCamera(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_camera_rationale,request);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    void onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRwfile(){
        // Opens the camera and album popup once storage permissions are held.
        poUtil.showPopWindow(parentView);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForRwfile(final PermissionRequest request) {
        showRationaleDialog(R.string.permission_rwfile_rationale,request);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onRwfileDenied() {
        Toast.makeText(this, R.string.permission_rwfile_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onRwfileNeverAskAgain() {
        Toast.makeText(this, R.string.permission_rwfile_never_askagain, Toast.LENGTH_SHORT).show();
    }
}
