/*
 * Builds form parameters for the app's system-level HTTP calls and hands each request to
 * MHttpUtils.connect with a fixed integer code and the caller's callback. Calls made for the
 * signed-in user read its id from Utils.getUserId(context) each time they run, so nothing is kept
 * between calls. The image upload is the one method that can finish before any request is sent: if
 * the file cannot be attached, it reports the failure through the callback itself.
 */
package connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import pub.MHttpUtils;
import pub.Utils;

public class SystemConnect {

    /**
     * Request codes passed to MHttpUtils.connect with each call, and used as the first argument of
     * fail in uploadImg, so one shared callback can tell requests apart; the values are distinct
     * within this class.
     */
    public static final int SYETEM_MESSAGE = 1;
    public static final int	SUGGEST = 2;
    public static final int UPLOAD_PIC = 3;
    public static final int UPDATE = 4;
    public static final int LAW = 5;
    public static final int GET_HELPER = 6;
    public static final  int UPLOAD_IMG = 7;
    public static final int LOCATION = 100;
   public  static final  int SOCKET=10;
    /**
     * 获取系统通知
     *
     * @param context
     * @param page    第几页
     * @param listen  回调函数 onSuccessful
     */
    public static void getMessage(Context context, int page,
                                  MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("user_id", Utils.getUserId(context));
        // The page number is sent as its decimal string, so page 2 becomes "2".
        params.put("page", page + "");

        MHttpUtils.connect(context, "http://api.service-host.example/users/user/get_message", params, SYETEM_MESSAGE,
                listen);
    }

    /**
     * 用户问题反馈
     *
     * @param context
     * @param content
     * @param listen
     */
    public static void sendSuggest(Context context, String content,
                                   MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("user_id", Utils.getUserId(context));
        params.put("content", content);

        MHttpUtils.connect(context, "http://api.service-host.example/users/user/feedback", params, SUGGEST, listen);
    }

    /**
     * app更新
     *
     * @param context
     * @param listen
     */
    public static void update(Context context, MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        // The request carries no form parameters; everything the server needs is in the fixed URL.
        MHttpUtils.connect(context, "http://api.service-host.example/system/app_update/1", params, UPDATE, listen);
    }

    public static void getLaw(Context context, MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("type", "1");

        MHttpUtils.connect(context, "http://api.service-host.example/driver/get/get_law", params, LAW, listen);
    }

    public static void getHelper(Context context, MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("type", "1");

        MHttpUtils.connect(context, "http://api.service-host.example/system/helper", params, GET_HELPER, listen);
    }

    public static void uploadImg(Context context, File head,int img_type,
                                 MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("user_id", Utils.getUserId(context));
        // Attaching a File throws FileNotFoundException when the file cannot be opened. In that
        // case the callback gets fail with UPLOAD_IMG, a zero second argument, the exception and
        // null, and the method returns without contacting the server.
        try {
            params.put("upfile", head);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (listen != null) {
                listen.fail(UPLOAD_IMG, 0, e, null);
            }
            return;
        }
        // img_type is added only after the file was attached successfully.
        params.put("img_type",img_type);
        MHttpUtils.connect(context, "http://api.service-host.example/system/upload_img", params, UPLOAD_IMG, listen);//上传头像图片到服务器
    }

    /**
     * 获取websocket的服务器地址
     * @param context
     * @param listen
     *
     */
    public static void getSocketHost(Context context,  MHttpUtils.HttpCallback listen){
        RequestParams params=new RequestParams();

        // The type travels in the URL's query string, so params stays empty.
        MHttpUtils.connect(context, "http://api.service-host.example/system/get_socket_host?type=1", params, SOCKET, listen);
    }

    /**
     *获取订单位置信息
     *
     * @param context
     * @param listen
     */
    public static void getLocation(Context context,String order_id,  MHttpUtils.HttpCallback listen) {
        RequestParams params = new RequestParams();

        params.put("order_id", order_id);

        MHttpUtils.connect(context, "http://api.service-host.example/orders/get/location", params, LOCATION, listen);
    }


}
