/*
 * Robolectric tests drive the profile screens of a logged-in user against the server and check
 * both what the screens show and what the server then stores. Each test reaches its screen by
 * clicks from HomeActivity, or by starting it, and then waits on labelled conditions. Replies from
 * other apps are fed back with answer, which sends RESULT_OK to the oldest pending
 * startActivityForResult. Before that reply, cropWrites puts a JPEG at the output path.
 * MediaStoreOfDevice answers media-store calls during the camera flow, and avatar reads the stored
 * avatar back from users/user/get_info.
 */
package com.cyneza.user;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.user.person.CommonAddressActivity;
import com.cyneza.user.person.ImfActivity;
import com.cyneza.user.person.ImfEditActivity;
import com.cyneza.user.person.SettingActivity;
import com.tools.SystemTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import pub.OpenCameraActivity;
import pub.PrefUtils;
import pub.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** The profile opened from the drawer shows the account; the avatar changes by a camera shot and by a cropped gallery pick. */
    @Test
    public void profileShownAvatarChangedByCameraAndByGallery() throws Exception {
        final String userId = loggedInUser();
        ImfActivity imf = openProfile();
        // The phone row is expected to show exactly the value stored under the "lastName"
        // preference.
        assertEquals(PrefUtils.getString(app, "lastName", ""), text(imf, R.id.phone_text));

        // Registers MediaStoreOfDevice under MediaStore.AUTHORITY, so media-store provider calls
        // made while the camera shot is handled reach it rather than finding no provider.
        Robolectric.setupContentProvider(MediaStoreOfDevice.class, MediaStore.AUTHORITY);
        click(imf, R.id.head_layout);
        popupRow(R.id.item_popupwindows_camera);
        // The camera row opens OpenCameraActivity, which in turn asks the system camera for a
        // result; that request is peeked here, not consumed, so answer can still reply to it.
        OpenCameraActivity camera = next(imf, OpenCameraActivity.class);
        // 相机把照片写进 EXTRA_OUTPUT（媒体库给那个文件的 uri），不带缩略图，也不回 Intent
        Intent shot = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The photo file has to exist at SystemTools.imageUri's path before the reply, because the
        // reply itself carries no data.
        cropWrites(SystemTools.imageUri.getPath());
        answer(camera, null);
        // Passes OpenCameraActivity's own result on to the profile screen, which then uploads the
        // picture.
        returnResult(camera, imf);
        // The stored avatar path contains "/up_" once the upload has reached the server; first
        // keeps it so the gallery change can be told apart from it.
        waitFor("camera avatar stored", () -> avatar(userId).contains("/up_"));
        final String first = avatar(userId);

        click(imf, R.id.head_layout);
        popupRow(R.id.item_popupwindows_Photo);
        // The gallery row's pending request must be ACTION_PICK; it is answered with a media
        // content uri, which leads the screen to ask for a crop next.
        assertEquals(Intent.ACTION_PICK, answer(imf, new Intent().setData(Uri.parse("content://media/external/images/media/7"))).getAction());
        // Written before the crop reply, so the cropped image is already at SystemTools.HEAD_PATH
        // when the reply is handled.
        cropWrites(SystemTools.HEAD_PATH);
        // The next pending request must be the crop action; it is answered with an empty Intent,
        // because the result is the file and not the Intent.
        assertEquals("com.android.camera.action.CROP", answer(imf, new Intent()).getAction());
        // Done only when the server holds a different avatar from the camera one and the profile's
        // progress dialog has closed.
        waitFor("gallery avatar stored", () -> !avatar(userId).equals(first) && !imf.dialog.isShowing());
    }

    /** Nickname through the edit screen, sex, the age wheel and the province/city wheel, each shown back from the server. */
    @Test
    public void nicknameSexAgeAndAddressWheelSaved() throws Exception {
        loggedInUser();
        final ImfActivity imf = openProfile();
        click(imf, R.id.name_layout);
        final ImfEditActivity edit = next(imf, ImfEditActivity.class);
        // The title_right_btn click saves the nickname; the edit screen finishing shows that the
        // save succeeded.
        type(edit, R.id.content_edit, "小王");
        click(edit, R.id.title_right_btn);
        waitFor("nickname saved", () -> edit.isFinishing());
        // Hands the edit screen's result back to the profile, which is expected to show the new
        // name.
        returnResult(edit, imf);
        waitFor("nickname shown", () -> text(imf, R.id.name_text).equals("小王"));

        click(imf, R.id.sex_layout);
        click(imf, R.id.female_text);
        waitFor("sex shown", () -> text(imf, R.id.sex_text).equals("女"));

        click(imf, R.id.age_layout);
        ((WheelView) imf.findViewById(R.id.age_wheel)).setCurrentItem(30);
        click(imf, R.id.sure_text);
        waitFor("age shown", () -> text(imf, R.id.age_text).equals("90年"));

        // Province item 10 and city item 1 are expected to read back as "浙江省宁波市"; a single
        // sure_text click confirms both wheels together.
        click(imf, R.id.address_layout);
        ((WheelView) imf.findViewById(R.id.place_sheng)).setCurrentItem(10);
        ((WheelView) imf.findViewById(R.id.place_shi)).setCurrentItem(1);
        click(imf, R.id.sure_text);
        waitFor("address shown", () -> text(imf, R.id.address_text).equals("浙江省宁波市"));
    }

    /** Settings' common addresses: home is added from a picked place, then edited by a searched one. */
    @Test
    public void commonAddressAddedThenEdited() throws Exception {
        loggedInUser();
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.setting_img);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.address_layout);
        final CommonAddressActivity common = next(settings, CommonAddressActivity.class);
        // The rl_common_address block becomes visible once the addresses have loaded, so rows
        // clicked after this act on loaded data.
        waitFor("addresses", () -> common.findViewById(R.id.rl_common_address).getVisibility() == View.VISIBLE);

        // With no search, the first row of the picker's default list is taken; the home row then
        // reports it as added.
        pickPlace(this, common, R.id.home_layout, null);
        waitForToast("添加成功");
        waitFor("home shown", () -> text(common, R.id.home_address_text).equals("中心广场公交站"));

        // The same home row a second time, with a search for "地铁站", edits the existing home
        // address, so the toast changes from 添加成功 to 修改成功.
        pickPlace(this, common, R.id.home_layout, "地铁站");
        waitForToast("修改成功");
        waitFor("home changed", () -> text(common, R.id.home_address_text).equals("中心广场地铁站"));
    }

    /** An empty nickname is refused; a save that can't reach the server says so and stays; an unknown user gets the server's refusal. */
    @Test
    public void emptyNicknameRefusedNetworkFailureAndUnknownUser() throws Exception {
        loggedInUser();
        ImfActivity imf = openProfile();
        click(imf, R.id.name_layout);
        ImfEditActivity edit = next(imf, ImfEditActivity.class);
        // Saving with the field still empty is refused at once, with no wait, so the toast is
        // checked directly.
        click(edit, R.id.title_right_btn);
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        cutNetwork();
        type(edit, R.id.content_edit, "小王");
        click(edit, R.id.title_right_btn);
        waitForToast("网络连接失败，请检查网络");
        // A failed save leaves the edit screen open, so the typed nickname is not lost.
        assertFalse(edit.isFinishing());

        restoreNetwork();
        // Pointing user_id at an id the server does not know makes a freshly started profile get
        // the login refusal and leave the phone row empty.
        PrefUtils.setString(app, "user_id", "987654321");
        ImfActivity stranger = start(ImfActivity.class);
        waitForToast("请先登录");
        assertEquals("", text(stranger, R.id.phone_text));
    }

    /** The avatar's storage permission refused: said so; asked again after the rationale; refused for good: said so. */
    @Test
    public void storagePermissionRefusalsAreShown() throws Exception {
        loggedInUser();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both storage permissions denied, a click on the avatar row has to request them; the
        // test then delivers its own refusals by hand.
        shadowOf(app).denyPermissions(storage);
        ImfActivity imf = openProfile();
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        click(imf, R.id.head_layout);
        // The rationale flag is set before the refusal is delivered; with it true, the first
        // refusal gives the plain refused toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        imf.onRequestPermissionsResult(shadowOf(imf).getLastRequestedPermission().requestCode, storage, refused);
        assertEquals("存储权限被拒绝，无法读写文件", ShadowToast.getTextOfLatestToast());

        click(imf, R.id.head_layout);
        // Because the rationale flag is still true, the next click shows an explanation dialog
        // rather than requesting straight away.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("读写图片和下载更新需要存储权限，请允许", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // The positive button requests the permissions again; the flag is then cleared so the next
        // refusal counts as permanent.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        imf.onRequestPermissionsResult(shadowOf(imf).getLastRequestedPermission().requestCode, storage, refused);
        assertEquals("存储权限已被禁止，请到系统设置中开启", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the profile from the home screen's head image and returns once the phone row is filled
     * and the loading dialog (imf.dialog) is gone.
     */
    private ImfActivity openProfile() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.my_head_img);
        final ImfActivity imf = next(home, ImfActivity.class);
        waitFor("profile", () -> text(imf, R.id.phone_text).length() > 0 && !imf.dialog.isShowing());
        return imf;
    }

    /**
     * Clicks a row of the popup window shown most recently, then idles the main looper so the work
     * posted by that click runs before the caller checks anything.
     */
    static void popupRow(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the last screen the activity asked a result of, as that app would; returns what was asked. */
    static Intent answer(Activity asker, Intent data) {
        // getNextStartedActivityForResult takes the request off the queue, so calls made one after
        // another answer requests in the order they were made.
        ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
        shadowOf(asker).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return asked.intent;
    }

    /** Opens the address picker from a row, optionally searches, picks a place and confirms it. */
    static void pickPlace(AppTestBase test, Activity from, int row, String search) throws Exception {
        click(from, row);
        AddressSelectActivity pick = test.next(from, AddressSelectActivity.class);
        final ListView places = (ListView) pick.findViewById(R.id.list_view);
        if (search != null) {
            type(pick, R.id.search_edit, search);
        }
        // Waits for more than one place, so position 0 is a loaded place.
        test.waitFor("places", () -> places.getAdapter().getCount() > 1);
        // Picks position 0 with no view and id 0.
        places.performItemClick(null, 0, 0);
        // Confirms with the control reading "确定" inside the map panel, then returns the picker's
        // result to the opener.
        withText(pick.findViewById(R.id.rl_address_mapview), "确定").performClick();
        test.returnResult(pick, from);
    }

    /**
     * Writes a 40 by 40 ARGB_8888 bitmap as a JPEG at quality 90 to the path; try-with-resources
     * closes the stream even when compress fails.
     */
    static void cropWrites(String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The device's media store as a camera request with a file output needs it: the file's scan gives a content uri. */
    public static class MediaStoreOfDevice extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded, so Robolectric can serve calls through
            // it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Throws a JSONException when the reply lacks data or data lacks avatar, which ends the
     * waitFor condition that calls it.
     */
    private static String avatar(String userId) throws Exception {
        return new JSONObject(call("users/user/get_info", "user_id=" + userId)).getJSONObject("data").getString("avatar");
    }
}
