// Stand-in for ShareSDK: hands out platforms by name and keeps every share made (getShared()).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static final List<Platform.ShareParams> shared = new ArrayList<Platform.ShareParams>();

    /**
     * Does nothing in this stub, whereas the real ShareSDK initializes its platforms on this call.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            p = new Platform(name);
            platforms.put(name, p);
        }
        return p;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** 做过的分享，先后为序 */
    public static List<Platform.ShareParams> getShared() {
        return shared;
    }
}
