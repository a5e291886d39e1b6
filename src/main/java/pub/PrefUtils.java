/*
 * Reads and writes strings in the private "config" SharedPreferences file, opening it on each
 * call; setString uses commit, which writes synchronously before returning.
 */
package pub;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户信息存储，与 Utils.getUserId 读的是同一个 "config" 文件
 */
public class PrefUtils {
    private static final String NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }
}
