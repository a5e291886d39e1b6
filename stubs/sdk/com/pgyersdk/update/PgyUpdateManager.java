// Stand-in for the Pgyer SDK: update checks do nothing.
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
    public static void register(Activity activity, String fileProviderAuthority) {
    }

    public static void unregister() {
    }
}
