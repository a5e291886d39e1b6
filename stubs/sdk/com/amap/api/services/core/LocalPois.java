// Stand-in helper for the AMap SDK stand-ins (no SDK counterpart): the places of pois.tsv, shared by
// search, geocoding and location, plus the distance and drive estimate they use.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LocalPois {
    /** 道路系数：直线距离乘以它作为驾车距离 */
    public static final double ROAD_FACTOR = 1.3;
    /** 市区车速 30 km/h，单位 米/秒 */
    public static final double CITY_SPEED = 30 / 3.6;

    private static List<PoiItem> all;

    private LocalPois() {
    }

    /** 数据文件每行：名称 地址 类型 区名 城市编码 纬度 经度（制表符分隔，# 开头为注释） */
    public static synchronized List<PoiItem> all() {
        if (all == null) {
            List<PoiItem> list = new ArrayList<PoiItem>();
            try {
                InputStream in = LocalPois.class.getResourceAsStream("pois.tsv");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    list.add(new PoiItem(f[0], f[1], f[2], f[3], f[4],
                            new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6]))));
                }
                reader.close();
            } catch (Exception e) {
                throw new IllegalStateException("pois.tsv unreadable", e);
            }
            all = Collections.unmodifiableList(list);
        }
        return all;
    }

    /** 两点间的球面距离（米） */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180;
        double a = Math.sin((lat2 - lat1) * r / 2);
        double b = Math.sin((lng2 - lng1) * r / 2);
        double h = a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b;
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static double distance(LatLonPoint a, LatLonPoint b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** 距 center 不超过 radius 米的地点（radius < 0 不限），由近到远，各带距离 */
    public static List<PoiItem> around(LatLonPoint center, double radius) {
        List<PoiItem> result = new ArrayList<PoiItem>();
        for (PoiItem p : all()) {
            double d = distance(center, p.getLatLonPoint());
            if (radius < 0 || d <= radius) {
                PoiItem copy = new PoiItem(p.getTitle(), p.getSnippet(), p.getTypeDes(), p.getAdName(),
                        p.getCityCode(), p.getLatLonPoint());
                copy.setDistance((int) Math.round(d));
                result.add(copy);
            }
        }
        Collections.sort(result, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        return result;
    }
}
