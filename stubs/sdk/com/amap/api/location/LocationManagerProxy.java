// Stand-in for the AMap location SDK (old 1.x API): hands on the fixes of Android's own LocationManager
// ("lbs" = network provider, plus GPS when enabled, plus whatever reaches the passive provider) as
// AMapLocations, starting with the last known fix if there is one. Delivery is on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPois;
import com.amap.api.services.core.PoiItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
    /** 最近地点在这个距离（米）内才取它的城市编码和名称 */
    private static final double NEAR = 30000;
    private static LocationManagerProxy instance;

    private final LocationManager manager;
    private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    /**
     * Unlike AMap, which locates through its own service, this feeds Android's LocationManager:
     * "lbs" becomes the network provider, GPS is added while gpsEnable is true, and the passive
     * provider is always added; minTime and minDistance go straight to LocationManager.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        removeUpdates(listener);
        Relay relay = new Relay(listener);
        relays.put(listener, relay);
        String real = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
        request(real, minTime, minDistance, relay);
        if (gpsEnable && !LocationManager.GPS_PROVIDER.equals(real)) {
            request(LocationManager.GPS_PROVIDER, minTime, minDistance, relay);
        }
        request(LocationManager.PASSIVE_PROVIDER, 0, 0, relay);
        Location last = null;
        for (String p : new String[]{real, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = manager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (RuntimeException e) {
                // 没有该定位源或没有权限
            }
        }
        if (last != null) {
            final Location first = last;
            final Relay r = relay;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    r.onLocationChanged(first);
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        Relay relay = relays.remove(listener);
        if (relay != null) {
            relay.removed = true;
            manager.removeUpdates(relay);
        }
    }

    public void destroy() {
        for (Relay relay : relays.values()) {
            relay.removed = true;
            manager.removeUpdates(relay);
        }
        relays.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void request(String provider, long minTime, float minDistance, Relay relay) {
        try {
            manager.requestLocationUpdates(provider, minTime, minDistance, relay, Looper.getMainLooper());
        } catch (RuntimeException e) {
            // 没有该定位源或没有权限：这一源不送定位
        }
    }

    private static class Relay implements LocationListener {
        final AMapLocationListener listener;
        boolean removed;
        Location previous;

        Relay(AMapLocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            // 同一定位会从具体定位源和被动定位源各来一次，只交一次
            if (removed || (previous != null && previous.getTime() == location.getTime()
                    && previous.getLatitude() == location.getLatitude()
                    && previous.getLongitude() == location.getLongitude())) {
                return;
            }
            previous = location;
            String cityCode = "";
            String poiName = "";
            // City code and POI name come from the local LocalPois data within 30 km rather than
            // from AMap's own lookup; with nothing that near, both stay empty strings.
            List<PoiItem> near = LocalPois.around(new LatLonPoint(location.getLatitude(), location.getLongitude()), NEAR);
            if (!near.isEmpty()) {
                cityCode = near.get(0).getCityCode();
                poiName = near.get(0).getTitle();
            }
            listener.onLocationChanged(new AMapLocation(location, cityCode, poiName));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            listener.onStatusChanged(provider, status, extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            listener.onProviderEnabled(provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            listener.onProviderDisabled(provider);
        }
    }
}
