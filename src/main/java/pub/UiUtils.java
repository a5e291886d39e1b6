/*
 * UI helpers: delayed tasks and their cancellation on one shared main-thread Handler, a height
 * animation, and status bar coloring. postDelayed and cancel go through the same Handler, so a
 * task can be cancelled by passing the same Runnable instance that was posted.
 */
package pub;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;

public class UiUtils {
    private static Handler handler;

    private static synchronized Handler getHandler() {
        // Created lazily under the class lock and bound to the main looper, so tasks posted from
        // any thread run on the UI thread.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * 在主线程延时执行
     */
    public static void postDelayed(Runnable task, long delayMillis) {
        getHandler().postDelayed(task, delayMillis);
    }

    /**
     * 取消尚未执行的 task
     */
    public static void cancel(Runnable task) {
        // removeCallbacks matches by Runnable identity and removes only pending posts; a task that
        // has already started is not stopped.
        getHandler().removeCallbacks(task);
    }

    /**
     * 控件高度从 from 渐变到 to
     */
    public static void valueAnim(final View view, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A view with no layout params is skipped for that frame; otherwise each frame
                // writes the new height and calls setLayoutParams so the view is laid out again.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params != null) {
                    params.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * 设置状态栏颜色（5.0 及以上）：MyActivity 取其 getStatusBarColor()，其余用主题橙色
     */
    public static void setNavigationBarColor(Activity activity) {
        // Window.setStatusBarColor exists from API 21; on older versions nothing is changed.
        if (Build.VERSION.SDK_INT >= 21) {
            int color;
            if (activity instanceof MyActivity) {
                color = ((MyActivity) activity).getStatusBarColor();
            } else {
                color = activity.getResources().getColor(R.color.theme_orange);
            }
            Window window = activity.getWindow();
            // Translucent status is cleared and system bar background drawing enabled so that the
            // color set next is actually shown.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
