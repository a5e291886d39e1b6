/*
 * Handles push broadcasts. Custom messages are checked for a forced logout and otherwise
 * rebroadcast inside the app, and opening a notification launches MessageActivity with the push
 * extras.
 */
package pub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyneza.user.person.MessageActivity;
import com.tools.MJsonUtil;
import com.tools.UsualTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * <p/>
 * 如果不定义这个 Receiver，则：
 * 1) 默认用户会打开主界面
 * 2) 接收不到自定义消息
 */

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "MM";

    public static final String MESSAGE_RECEIVED_ACTION = "jpush.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "[MyReceiver]" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//极光推送的消息
            //服务器推过来的自定义消息
            processCustomMessage(context, bundle);
        }
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
        }
        // A receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // one. CLEAR_TOP clears any activities sitting above an existing MessageActivity in that
        // task.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//打开通知
            Intent messageIntent = new Intent(context, MessageActivity.class);
            //打开自定义的Activity
            messageIntent.putExtras(bundle);
            messageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(messageIntent);
        }
    }

    //    收到自定义消息后发送自定义的广播
    private void processCustomMessage(Context context, Bundle bundle) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        // Messages judged a forced logout are not forwarded. All others go out as a broadcast with
        // action jpush.message, carrying the raw JSON under the extra named message.
        if (!isLoginOut(context, message)) {//被挤下线时不转发
            Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
            msgIntent.putExtra("message", message);
            context.sendBroadcast(msgIntent);
        }
        Log.i("MM", "message" + message);
    }

    /**
     * code：100 device_id 与前面一致则正常显示，不一致则掉线，并"您的账号在其他手机登录! 您已被挤下下线！请注意账号安全！"
     *
     * @param json
     * @return
     */
    private boolean isLoginOut(Context context, String json) {
        boolean loggedOut = false;
        try {
            JSONObject data = new JSONObject(json);
            int code = MJsonUtil.getInt(data, "code");
            String device_id = MJsonUtil.getString(data, "device_id");
            // Code 100 with a device_id equal to this phone's id returns false, and the message is
            // forwarded. The same code with another id shows the logout notice and returns true.
            // Text that is not valid JSON shows a data error toast and returns false, so that
            // message is still forwarded.
            if (code == 100 && !device_id.equals(com.tools.SystemTools.getPhoneId())) {
                MyDialog.showNoticeDialog("您的账号在其他手机登录! 您已被挤下下线！请注意账号安全！");
                loggedOut = true;
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(context);
        }
        return loggedOut;

    }

}
