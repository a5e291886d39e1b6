// Stand-in for the AMap 3D map SDK's drive-route overlay: puts a DrivePath on an AMap as one polyline
// plus start and end markers (and a node marker at each passed-by point while node icons are shown).
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    private final AMap map;
    private final DrivePath path;
    private final LatLonPoint start;
    private final LatLonPoint end;
    private final List<Marker> markers = new ArrayList<Marker>();
    private Polyline polyline;
    private boolean nodeIconVisible = true;

    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
        this.map = map;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void addToMap() {
        List<LatLng> points = new ArrayList<LatLng>();
        List<DriveStep> steps = path.getSteps();
        for (int i = 0; i < steps.size(); i++) {
            for (LatLonPoint p : steps.get(i).getPolyline()) {
                points.add(toLatLng(p));
            }
            if (nodeIconVisible && i > 0) {
                markers.add(map.addMarker(new MarkerOptions().position(toLatLng(steps.get(i).getPolyline().get(0)))));
            }
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points).color(getDriveColor()).width(getRouteWidth()));
        markers.add(map.addMarker(new MarkerOptions().position(toLatLng(start)).icon(getStartBitmapDescriptor())));
        markers.add(map.addMarker(new MarkerOptions().position(toLatLng(end)).icon(getEndBitmapDescriptor())));
    }

    public void removeFromMap() {
        for (Marker m : markers) {
            m.remove();
        }
        markers.clear();
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    /**
     * Returns null in this stub, so start and end markers get no icon unless a subclass overrides
     * this; the real overlay supplies its own default start and end icons.
     */
    protected BitmapDescriptor getStartBitmapDescriptor() {
        return null;
    }

    protected BitmapDescriptor getEndBitmapDescriptor() {
        return null;
    }

    protected float getRouteWidth() {
        return 18f;
    }

    protected int getDriveColor() {
        return Color.BLUE;
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }
}
