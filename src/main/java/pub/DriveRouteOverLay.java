/*
 * Subclass of the AMap driving-route overlay that supplies its own start and end icons, line width
 * and line colour. The status passed at construction controls the icons. Status 2 and status 3
 * both use the dep_loc start icon and the des_loc end icon, and any other status returns null from
 * both icon methods.
 */
package pub;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.cyneza.user.R;

/**
 * 驾车线路界面相关类
 */

public class DriveRouteOverLay extends DrivingRouteOverlay {
    /**
     * Order status used only to choose marker icons. Only 2 and 3 are matched.
     */
    private int status;

	public DriveRouteOverLay(Context context, AMap aMap, DrivePath drivePath, LatLonPoint start, LatLonPoint end, int status) {
        super(context, aMap, drivePath, start, end);
        this.status = status;
    }

    /**
     * 获取自定义的起点图标
     */
    @Override
    protected BitmapDescriptor getStartBitmapDescriptor() {
    	BitmapDescriptor reBitmapDescriptor = null;
    	// Both branches load the same resource, so status 2 and status 3 look the same.
    	if(status == 2){
    		reBitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.dep_loc);
    	}else if(status == 3){
    		reBitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.dep_loc);
    	}
        return reBitmapDescriptor;
    }

    /**
     * 获取自定义的路线宽度
     */
    @Override
    protected float getRouteWidth() {
        // Fixed line width for every route this overlay draws.
        return 25f;
    }

    /**
     * 获取自定义的终点图标
     */
    @Override
    protected BitmapDescriptor getEndBitmapDescriptor() {
    	BitmapDescriptor reBitmapDescriptor = null;
    	// Mirrors the start-icon method: 2 and 3 give des_loc, and anything else gives null.
    	if(status == 2){
    		reBitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.des_loc);
    	}else if(status == 3){
    		reBitmapDescriptor = new BitmapDescriptorFactory().fromResource(R.drawable.des_loc);
    	}
        return reBitmapDescriptor;
    }

    /**
     * 获取自定义的驾车路线颜色
     */
    @Override
    protected int getDriveColor() {
        // Fixed blue route colour parsed from a hex string.
        return Color.parseColor("#1e86fa");
    }

}
