/*
 * Drives a seconds countdown on a TextView. A background thread decrements the remaining time once
 * a second and posts each new value to the Handler. When the time reaches zero it posts the button
 * back to its clickable "点击获取" state and resets the time, so the countdown can be started again.
 */
package pub;

import android.os.Handler;
import android.widget.TextView;

import com.cyneza.user.R;

public class Countdown {

	// 计时器剩余时间
	private int time;
	// 计时总时长
	private int settingTime;
	// 工作线程更新UI
	private Handler mHandler = new Handler();

	private TextView messageBtn;

	public Countdown(int settingTime, TextView tv) {
		this.settingTime = settingTime;
		this.messageBtn = tv;
		time = settingTime;
	}

	public void setCountDown() {
		new Thread(new CountdownTask()).start();
	}

	class CountdownTask implements Runnable {
		@Override
		public void run() {
			while (time > 0) {

				// The time is decremented before its text is posted. With settingTime 60 the view
				// shows "59秒" down to "0秒", with one-second sleeps in between.
				time--;
				mHandler.post(new Runnable() {
					public void run() {
						// Reads time when the post runs on the UI thread, not when it was queued.
						messageBtn.setText(time+"秒");
					}
				});

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					messageBtn.setBackgroundResource(R.drawable.coffee_btn);
					messageBtn.setClickable(true);
					messageBtn.setEnabled(true);
					messageBtn.setText("点击获取");
				}
			});
			// 初始化剩余时间
			time = settingTime;
		}
	}

}
