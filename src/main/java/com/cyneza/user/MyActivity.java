/*
 * Activity carrying shared screen helpers: title-bar setup, toasts for server JSON replies, a
 * full-screen image popup, a loading dialog, key-value storage in the private "config" preferences
 * file, and the camera permission flow. onCreate builds the image loader and the dialog that later
 * helpers rely on, and onResume and onPause report visibility to the JPush SDK. The image popup is
 * built lazily on first use and then reused. Back presses, backClick and onDestroy each dismiss
 * the popup first if it is showing. Every permission result is passed to
 * MyActivityPermissionsDispatcher, which calls back into the package-private camera methods.
 */
package com.cyneza.user;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import pub.OpenCameraActivity;
import com.tools.PictureUtil;
import com.tools.SystemTools;
import com.tools.UsualTools;
import com.tools.ViewTools;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import pub.LoadingDialog;
import pub.UiUtils;

/**
 * Pairs with MyActivityPermissionsDispatcher, which calls the package-private camera methods
 * below, so they must stay visible within the package.
 */
@RuntimePermissions
public class MyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate; showGoodsPop loads its image through it, so it is not usable before
     * onCreate runs.
     */
    public FinalBitmap fb;
    private PopupWindow sharedPop;
    /**
     * Created once in onCreate and dismissed in onDestroy if it is still showing.
     */
    public LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setNavigationBarColor(this);
        fb = FinalBitmap.create(this);
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // JPush is told of each resume and pause using the application context, which outlives
        // this activity.
        JPushInterface.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause(getApplicationContext());
    }

    // 状态栏颜色的获取
    public int getStatusBarColor() {
        return getResources().getColor(R.color.theme_orange);
    }

    public void onClick(View v) {

    }

    public void setTitleHeadViewGone() {
        ViewTools.setGone(this, R.id.title_head_view);
    }

    //公共的返回点击事件
    public void backViewPresed(View view) {
        finish();
    }

    /**
     * Wires the title back button to onBackPressed, so an open popup closes before the activity
     * does, and puts the back_up image into the title back icon. The layout must contain
     * title_back_btn and title_back_img; otherwise findViewById returns null and the calls on it
     * throw.
     */
    public Button setBackBtn() {
        Button backBtn = (Button) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.gc();
                onBackPressed();
            }
        });
        ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
        Bitmap upBitmap = PictureUtil.readBitMap(this, R.drawable.back_up);
        backImg.setImageBitmap(upBitmap);
        return backBtn;
    }

    /**
     * Variant with a caller-supplied listener and two images: ACTION_DOWN shows residDown and
     * ACTION_UP restores residUp. The touch listener returns false, so the event still reaches the
     * button and the click listener fires.
     */
    public Button setBackBtn(int residUp, int residDown,
                             View.OnClickListener listener) {
        Button backBtn = (Button) findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(listener);
        final ImageView backImg = (ImageView) findViewById(R.id.title_back_img);
        final Bitmap upBitmap = PictureUtil.readBitMap(this, residUp);
        final Bitmap downBitmap = PictureUtil.readBitMap(this, residDown);
        backImg.setImageBitmap(upBitmap);
        backBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    backImg.setImageBitmap(downBitmap);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    backImg.setImageBitmap(upBitmap);
                }
                return false;
            }
        });

        return backBtn;
    }

    // 给标题栏上最右侧按钮设置值
    public Button setRightButton(String text) {
        // Clicks go to this activity's onClick, which is empty here, so the tap does nothing
        // unless onClick is overridden.
        final Button button = (Button) this.findViewById(R.id.title_right_btn);
        button.setOnClickListener(this);
        button.setText(text);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Text is orange while pressed and white again on release; returning false
                    // lets the click still go through.
                    button.setTextColor(Color.parseColor("#FEAE67"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    button.setTextColor(Color.parseColor("#FFFFFF"));
                }
                return false;
            }
        });
        return button;
    }

    //设置页面标题的方法
    public void setMyTitle(String title) {
        TextView textView = (TextView) this.findViewById(R.id.title_text);
        textView.setText(title);
    }

    /**
     * 显示联网返回的提示信息
     *
     * @param js
     */
    public void showMsg(JSONObject js) {
        try {
            // A reply without a string "msg" field raises JSONException, and the generic
            // data-error toast is shown instead.
            UsualTools.showShortToast(this, js.getString("msg"));
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    public void showPrintMsg(String msg) {
        UsualTools.showPrintMsg(msg);
    }

    protected void setStringToTextView(int id, CharSequence text) {
        ViewTools.setStringToTextView(this, id, text);
    }


    /**
     * 弹窗显示 view 的 tag 中地址对应的大图
     *
     * @param view
     */
    public void showGoodsPop(View view) {
        // The image URL comes from the view's tag via toString, so a view with no tag is ignored.
        if (view.getTag() != null) {
            String url = view.getTag().toString();
            // Built only on the first call; later calls reuse the same popup and only swap its
            // image.
            if (sharedPop == null) {
                View contentView = View.inflate(this, R.layout.shared_pop_window,
                        null);
                sharedPop = new PopupWindow(contentView,
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                        true);
                sharedPop.setAnimationStyle(R.style.goods_pop);
                sharedPop.setBackgroundDrawable(new BitmapDrawable());
                /* 设置外部可点击 */
                sharedPop.setFocusable(true);
            }

            final ImageView iv = (ImageView) sharedPop.getContentView()
                    .findViewById(R.id.goods_img_big);
            // The hire drawable shows first, until fb loads the URL into the same view.
            iv.setImageResource(R.drawable.hire);
            fb.display(iv, url);
            sharedPop.showAtLocation(this.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
        }
    }

    public void backClick(View view) {
        // 如果 sharedPop 是显示状态
        // 则点找返回时, 让 sharedPop消失, 直接结束当前界面
        if (sharedPop != null && sharedPop.isShowing()) {
            sharedPop.dismiss();
        }

        finish();
    }

    // 取出sharedPrefrence
    public String getString(String key) {
        // Overloads Context.getString(int) with a String key. It reads the private "config" file
        // and returns an empty string when the key is absent.
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "config", MODE_PRIVATE);
        return mySharedPreferences.getString(key, "");
    }

    // 取出sharedPrefrence
    public int getInt(String key) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "config", MODE_PRIVATE);
        // A missing key yields 0, so a stored 0 and an absent key look the same.
        return mySharedPreferences.getInt(key, 0);
    }

    // 设置sharedPrefrence
    public void setString(String key, String value) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "config", MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored. The
        // same "config" file backs getString, so a value set here is read back there.
        editor.commit();
    }

    // 设置sharedPrefrence
    public void setInt(String key, int value) {
        SharedPreferences mySharedPreferences = getSharedPreferences(
                "config", MODE_PRIVATE);

        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putInt(key, value);
        // Int counterpart of setString, writing to the same file with the same synchronous commit.
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        // 这里的 sharedPop, 如果是 显示状态的话
        // 需要让其在界面销毁前消失掉, 否则会报 leak windows 异常
        if (sharedPop != null && sharedPop.isShowing()) {
            sharedPop.dismiss();
        }

        // The loading dialog is dismissed as well, before super.onDestroy runs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    public void closeGoodsPop(View v) {
        // Dismisses the image popup that showGoodsPop builds on first use.
        sharedPop.dismiss();
    }

    @Override
    public void onBackPressed() {
        // 当 sharedPop 是 显示状态时, 让它消失掉
        if (sharedPop != null && sharedPop.isShowing()) {
            sharedPop.dismiss();
        } else // 不是显示状态之前, 就和以前一样 让其退出自己
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // NOTE: delegate the permission handling to generated method
        MyActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(android.Manifest.permission.CAMERA)
    void showCamera(){
        // Called by MyActivityPermissionsDispatcher once camera permission is held. It sets the
        // TAKE_PICTURE flag and opens OpenCameraActivity for a result under TAKE_PICTURE_CODE.
        SystemTools.TAKE_PICTURE = true;
        UsualTools.jumpActivityForResult(this,OpenCameraActivity.class, SystemTools.TAKE_PICTURE_CODE);
    }

    @OnShowRationale(android.Manifest.permission.CAMERA)
    void showRationaleForCamera(PermissionRequest request) {
        // Hands the request to the dialog so its buttons can proceed or cancel.
        showRationaleDialog(R.string.permission_camera_rationale, request);
    }

    @OnPermissionDenied(android.Manifest.permission.CAMERA)
    void onCameraDenied() {
        // A short toast is the only response; the camera is not opened.
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(android.Manifest.permission.CAMERA)
    void onCameraNeverAskAgain() {
        // Reached when a refusal comes with no rationale due; it only shows a toast.
        Toast.makeText(this, R.string.permission_camera_never_askagain, Toast.LENGTH_SHORT).show();
    }

    protected void showRationaleDialog(@StringRes int messageResId, final PermissionRequest request) {
        // The dialog is not cancelable, so back presses and outside taps cannot close it. The user
        // must pick allow, which calls request.proceed and for the camera re-asks the system, or
        // deny, which calls request.cancel and for the camera runs onCameraDenied.
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setCancelable(false)
                .setMessage(messageResId)
                .show();
    }

}
