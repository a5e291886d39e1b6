/*
 * Sends a fare estimate to a fixed endpoint with the async HTTP client and prints the reply body.
 * A volatile flag, set just before the post and cleared in either callback, makes requestFee drop
 * any call made while a post is in flight. requestFeeDelay makes the same call later from a timer
 * thread.
 */
package pub.requestFee;

import android.app.Activity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tools.UsualTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

import pub.MHttpUtils;
import pub.Utils;

public class RequestFeeUtil{
	private Activity activity;
	private AsyncHttpClient client;
	/**
	 * True from just before the post until onSuccess or onFailure runs.
	 */
	private volatile boolean isRequaring;
	
	public RequestFeeUtil(Activity activity){
		this.activity=activity;
	}
	/**
	 * Synchronized so the flag check and its setting at the end cannot interleave between two
	 * callers; a call made while the flag is true returns having sent nothing.
	 */
	public synchronized void requestFee(int car_type_id,float estimate_distance,String estimate_time,float other_fee){
		if(!isRequaring){	if(client==null){
			client=new AsyncHttpClient();
		}
		// The server gets the caller's id plus one, so a type of 0 is sent as 1.
		car_type_id+=1;
		RequestParams params=new RequestParams();
		params.put("user_id", Utils.getUserId(activity));
		params.put("car_type_id",car_type_id);
		params.put("estimate_distance",estimate_distance);
		params.put("estimate_time",estimate_time);
		params.put("other_fee", other_fee);
		UsualTools.showPrintMsg("user_id="+Utils.getUserId(activity));
		UsualTools.showPrintMsg("car_type_id="+	car_type_id);
		UsualTools.showPrintMsg("estimate_distance="+estimate_distance);
		UsualTools.showPrintMsg("estimate_time="+estimate_time);
		UsualTools.showPrintMsg("other_fee="+other_fee);
		// A cookie store is built from the activity on each call and set on the one shared client,
		// before the app headers are added.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(activity);
    	client.setCookieStore(myCookieStore);
    	MHttpUtils.setHeader(activity, client);
    	isRequaring=true;
		client.post(activity, "http://api.fareservice.example/orders/add/cos_estimate", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isRequaring=false;
				// The body is decoded with the platform default charset and only logged, so no fee
				// value reaches the caller.
				String result=new String(responseBody);
				UsualTools.showPrintMsg(result);
			}
			@Override
			public void onFailure(int statusCode,
					Header[] headers, byte[] responseBody, Throwable error) {
				isRequaring=false;
			}
		});}
	}
	public void requestFeeDelay(final int car_type_id,final float estimate_distance ,final String estimate_time,final float other_fee,long delay){
		// Each call makes a new Timer whose thread runs requestFee after delay milliseconds, off
		// the UI thread, and ends once it has run.
		final Timer timer=new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				requestFee(car_type_id, estimate_distance, estimate_time, other_fee);
				timer.cancel();
			}
		};
		timer.schedule(task, delay);
	}
}
