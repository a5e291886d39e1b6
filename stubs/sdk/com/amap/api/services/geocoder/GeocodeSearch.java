// Stand-in for the AMap search SDK (2.x API): reverse geocoding to the places of the local data file
// within the query radius, nearest first.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LocalPois;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** 结果在主线程交给监听器，rCode 0 */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        List<PoiItem> pois = LocalPois.around(query.getPoint(), query.getRadius());
        String address = pois.isEmpty() ? "" : pois.get(0).getSnippet();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address, pois));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The code is 0 in this stub even when no place lies within the radius,
                    // whereas the SDK reports request failures through other codes.
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
