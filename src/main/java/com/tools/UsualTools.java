/*
 * Shared static helpers for toasts, debug logging, starting activities with an optional Bundle,
 * converting between timestamps and date text, checking input format, random numbers, the soft
 * keyboard and app info. The jumpActivity methods put the Bundle under BUNDLE_KEY, and
 * getIntentBundle reads it back in the started activity, so both sides must use this key.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 常用工具：提示、页面跳转、时间转换、格式校验等
 */
public class UsualTools {
    /** 页面间传递 Bundle 用的 extra 键 */
    public static final String BUNDLE_KEY = "bundle";
    private static final String TAG = "UsualTools";

    /** 是否打印 log */
    public static boolean isShowPrintMsg = false;

    private static Random random = new Random();

    public static void showPrintMsg(String msg) {
        if (isShowPrintMsg) {
            // Concatenation turns a null message into the text null instead of failing.
            Log.i(TAG, "" + msg);
        }
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showNetErrorToast(Context context) {
        showShortToast(context, "网络连接失败，请检查网络");
    }

    public static void showDataErrorToast(Context context) {
        showShortToast(context, "数据异常，请稍后再试");
    }

    public static void jumpActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void jumpActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(BUNDLE_KEY, bundle);
        activity.startActivity(intent);
    }

    public static void jumpActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    public static void jumpActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(BUNDLE_KEY, bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 取出 jumpActivity* 放入的 Bundle，没有时返回 null
     */
    public static Bundle getIntentBundle(Activity activity) {
        Intent intent = activity.getIntent();
        // Null when the activity was not started with a Bundle under BUNDLE_KEY.
        return intent == null ? null : intent.getBundleExtra(BUNDLE_KEY);
    }

    /**
     * 时间戳转日期文本：10 位按秒，13 位按毫秒；不是数字时原样返回
     */
    public static String TimestampToDate(String timestamp, String pattern) {
        if (TextUtils.isEmpty(timestamp)) {
            return "";
        }
        String value = timestamp.trim();
        long time;
        try {
            time = Long.parseLong(value);
        } catch (NumberFormatException e) {
            // The untrimmed input is returned, so text that is not a number passes through
            // unchanged.
            return timestamp;
        }
        // 13 位（及以上）为毫秒，否则为秒
        if (value.length() < 12) {
            // Example: a 10-digit value is multiplied by 1000, while values of 12 digits or more
            // are used as they are.
            time = time * 1000;
        }
        // A new formatter is built per call, using the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * 日期文本转毫秒时间；格式里没有年份时按当年计算。解析失败返回 0
     */
    public static long dataToTime(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            // Any y character in the pattern counts as having a year.
            if (!pattern.contains("y")) {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                SimpleDateFormat format = new SimpleDateFormat("yyyy " + pattern, Locale.getDefault());
                // Example: pattern MM-dd becomes yyyy MM-dd, and the text gets the current year
                // and a space in front, so the two parse together.
                return format.parse(year + " " + date.trim()).getTime();
            }
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date.trim()).getTime();
        } catch (ParseException e) {
            // Text that cannot be parsed gives 0, the same as empty input.
            return 0;
        }
    }

    /**
     * 两次输入的密码是否一致
     */
    public static boolean checkPassword(String password, String checkPassword) {
        // A null first password is always a mismatch; equals then handles a null second one.
        return password != null && password.equals(checkPassword);
    }

    /**
     * 11 位大陆手机号
     */
    public static boolean isPhoneNumber(String phone) {
        // After trimming, the text must be 1, then a digit from 3 to 9, then 9 more digits, 11 in
        // all.
        return phone != null && phone.trim().matches("^1[3-9]\\d{9}$");
    }

    /**
     * [min, max] 之间的随机整数
     */
    public static int getRandomNumber(int min, int max) {
        if (max <= min) {
            return min;
        }
        // nextInt excludes its bound, so the added 1 includes max; for 3 and 5, nextInt(3) plus 3
        // gives 3, 4 or 5.
        return min + random.nextInt(max - min + 1);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view supplies a window token, so the keyboard can
            // still be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 当前版本名
     */
    public static String getAppVerson(Context context) {
        try {
            // An unknown package name gives an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
