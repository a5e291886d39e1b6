/*
 * Runs POST, GET and multipart uploads through one lazily created AsyncHttpClient, and hands each
 * response to an HttpCallback as UTF-8 text tagged with the caller's requestCode. Every request
 * goes through getClient, which reads the http.proxyHost and http.proxyPort system properties and
 * applies them to the client when they differ from appliedProxy. Handlers are bound to the main
 * looper, so callbacks run on the UI thread.
 */
package pub;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * 联网工具：所有请求走同一个 AsyncHttpClient，回调在主线程。
 * 设置了系统属性 http.proxyHost / http.proxyPort 时，请求经该代理发出。
 */
public class MHttpUtils {

    /**
     * requestCode is passed back unchanged, so one callback can tell several requests apart.
     */
    public interface HttpCallback {
        void success(int requestCode, String result);

        void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse);
    }

    private static AsyncHttpClient client;
    // 已设置到 client 上的代理（host:port），属性变了再重设
    private static String appliedProxy;

    private static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            // A new client has no proxy yet, so the remembered value is reset with it.
            appliedProxy = null;
        }
        // Checked on every request, so a proxy set after the first request is still picked up;
        // when the properties are cleared, appliedProxy is kept and setProxy is not called.
        String proxy = applyProxy(client, appliedProxy);
        if (proxy != null) {
            appliedProxy = proxy;
        }
        return client;
    }

    /**
     * 按系统属性给 client 设代理；返回设置的 "host:port"，没有设置（或与 last 相同）时返回 last。
     */
    private static String applyProxy(AsyncHttpClient c, String last) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (host == null || host.length() == 0 || port == null || port.length() == 0) {
            return last;
        }
        String proxy = host + ":" + port;
        if (proxy.equals(last)) {
            return last;
        }
        try {
            // A non-numeric port makes parseInt throw; last is returned, so the next request tries
            // again.
            c.setProxy(host, Integer.parseInt(port.trim()));
        } catch (NumberFormatException e) {
            return last;
        }
        return proxy;
    }

    /**
     * POST 请求，结果按 UTF-8 文本交给 callback
     */
    public static void connect(Context context, String url, RequestParams params, int requestCode, HttpCallback callback) {
        getClient().post(context, url, params, createHandler(requestCode, callback));
    }

    /**
     * GET 请求
     */
    public static void get(Context context, String url, int requestCode, HttpCallback callback) {
        getClient().get(context, url, createHandler(requestCode, callback));
    }

    /**
     * 上传图片（params 中带文件，按 multipart 发出）
     */
    public static void postIMG(String url, RequestParams params, int requestCode, HttpCallback callback) {
        getClient().post(url, params, createHandler(requestCode, callback));
    }

    /**
     * 自建的 client 也用同样的设置（代理）
     */
    public static void setHeader(Context context, AsyncHttpClient c) {
        // Applies the current proxy properties to a caller's own client; passing null as last
        // means setProxy runs whenever both properties are set, and the result does not change
        // appliedProxy.
        applyProxy(c, null);
    }

    private static AsyncHttpResponseHandler createHandler(final int requestCode, final HttpCallback callback) {
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (callback != null) {
                    callback.success(requestCode, toText(responseBody));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callback != null) {
                    // fail gets null when there is no body, while success turns a null body into
                    // "" through toText.
                    callback.fail(requestCode, statusCode, error, responseBody == null ? null : toText(responseBody));
                }
            }
        };
    }

    private static String toText(byte[] body) {
        if (body == null) {
            return "";
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset.
            return new String(body);
        }
    }
}
