// Stand-in for the AMap search SDK (2.x API): POI search over the local data file (core/pois.tsv).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.LocalPois;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;
    private SearchBound bound;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** 只在 bound 的圆内找，结果由近到远 */
    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** 结果在主线程交给监听器，rCode 0 */
    public void searchPOIAsyn() {
        List<PoiItem> matches = new ArrayList<PoiItem>();
        List<PoiItem> source = bound == null ? LocalPois.all() : LocalPois.around(bound.center, bound.radius);
        for (PoiItem p : source) {
            if (query.matches(p)) {
                matches.add(p);
            }
        }
        int from = Math.min(query.pageNum * query.pageSize, matches.size());
        int to = Math.min(from + query.pageSize, matches.size());
        final PoiResult result = new PoiResult(new ArrayList<PoiItem>(matches.subList(from, to)),
                (matches.size() + query.pageSize - 1) / query.pageSize);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 0);
                }
            }
        });
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** keyword: 名称或地址的一部分；type: "a|b" 任一类型；city: 城市编码；空串表示不限 */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = Math.max(1, pageSize);
        }

        /** 页码从 0 开始 */
        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(0, pageNum);
        }

        /**
         * Both limits are ignored in this stub, whereas in the SDK they narrow results to places
         * with group-buy or discount offers.
         */
        public void setLimitGroupbuy(boolean limit) {
        }

        public void setLimitDiscount(boolean limit) {
        }

        /**
         * Plain substring tests on title and address stand in for the search service's keyword
         * matching, so a keyword that is not written exactly in the data finds nothing.
         */
        boolean matches(PoiItem p) {
            if (keyword != null && !keyword.isEmpty()
                    && !p.getTitle().contains(keyword) && !p.getSnippet().contains(keyword)) {
                return false;
            }
            if (city != null && !city.isEmpty() && !city.equals(p.getCityCode())) {
                return false;
            }
            if (type == null || type.isEmpty()) {
                return true;
            }
            for (String t : type.split("\\|")) {
                if (!t.isEmpty() && p.getTypeDes().contains(t)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        /** 以 center 为圆心、radiusInMeters 为半径 */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}
