// Stand-in for the Pgyer SDK: update-check callbacks (never called) and their helpers (doing nothing).
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {
    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    public static AppBean getAppBeanFromString(String result) {
        return new AppBean();
    }

    public static void startDownloadTask(Activity activity, String url) {
    }
}
