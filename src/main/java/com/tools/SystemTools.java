/*
 * Starts camera, gallery and crop activities with request codes 1001 to 1003, and reads the
 * device's ANDROID_ID. Output locations are kept in the static fields imageUri and HEAD_PATH,
 * which the caller's onActivityResult reads for codes 1001 and 1003. Each call overwrites them, so
 * only the latest request's file is known. Files go under getImageDir.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;

import pub.MyApplication;

/**
 * 设备与拍照相关：设备 id、拍照(1001)、相册(1002)、裁剪(1003)
 */
public class SystemTools {
    public static final int TAKE_PICTURE_CODE = 1001;
    public static final int PICK_PICTURE_CODE = 1002;
    public static final int CROP_PICTURE_CODE = 1003;

    /** 置 true 后，OpenCameraActivity 打开时启动相机 */
    public static boolean TAKE_PICTURE = false;
    /** 最近一次拍照的输出文件 */
    public static Uri imageUri;
    /** 最近一次裁剪的输出文件路径 */
    public static String HEAD_PATH;

    /**
     * 设备 id（ANDROID_ID），登录时上报，用于识别是否换了设备
     */
    public static String getPhoneId() {
        Context context = MyApplication.getContext();
        // Without an application context the lookup is skipped and an empty string is returned.
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from Settings becomes an empty string.
        return id == null ? "" : id;
    }

    /**
     * 启动相机拍照，照片写入 imageUri，结果回到 1001
     */
    public static void takePicture(Activity activity, String fileName) {
        // A name with no dot gets .jpg, so head becomes head.jpg; a name such as a.b is left as it
        // is.
        if (!fileName.contains(".")) {
            fileName = fileName + ".jpg";
        }
        // Stored before launching so the result handler can find the photo, since the camera
        // writes to this file instead of returning data.
        imageUri = Uri.fromFile(new File(getImageDir(activity), fileName));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, TAKE_PICTURE_CODE);
    }

    /**
     * 打开相册选图，结果回到 1002（data.getData() 为图片 Uri）
     */
    public static void getImageUrlFromPhone(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, PICK_PICTURE_CODE);
    }

    /**
     * 裁剪图片，输出到默认文件，结果回到 1003，文件路径为 HEAD_PATH
     */
    public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY) {
        cropImageUri(activity, uri, outputX, outputY, "crop.jpg");
    }

    /**
     * 裁剪图片，输出到 fileName，结果回到 1003，文件路径为 HEAD_PATH
     */
    public static void cropImageUri(Activity activity, Uri uri, int outputX, int outputY, String fileName) {
        File out = new File(getImageDir(activity), fileName);
        // Set before launch; the crop activity is asked to write to this file rather than return
        // the bitmap.
        HEAD_PATH = out.getAbsolutePath();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // The aspect ratio equals the output size, so 200 by 200 gives a square crop scaled to 200
        // pixels each way.
        intent.putExtra("aspectX", outputX);
        intent.putExtra("aspectY", outputY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, CROP_PICTURE_CODE);
    }

    /**
     * 图片存放目录：应用的外部图片目录，不可用时用内部 files 目录
     */
    private static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Creates the directory and any parents when missing, so files under it can be written.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
