/*
 * Shows a single car marker on an AMap map, turned to face from one coordinate toward a second.
 * showMark stores both points and calls CarFor. CarFor adds the marker at the first point only on
 * the first call, and on every call sets its rotation from initialBearing; later calls do not move
 * the marker.
 */
package pub;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.cyneza.user.R;

public class AccessoryCar {
    private Marker mark;
    private AMap map;
    private double lats,lngs,lat,lat2,lng,lng2;
    public  int carNumber=0;
	private Context context;
	
	
	public AccessoryCar(Context context,AMap map){
		this.context=context;
		this.map=map;
	}
	
	public void RemoveMark(){
		if(mark!=null){
			mark.setVisible(false);
			mark.remove();
		}
		
	}
	
	public Marker getMarks(){
		return mark;
	}
	
	
	public void showMark(double lat,double lng,double lat2,double lng2){
		carNumber=0;
		this.lat=lat;
		this.lng=lng;
		this.lat2=lat2;
		this.lng2=lng2;
		Log.i("MM","添加车辆经纬度="+lat+","+lng+","+lat2+","+lng2);
		CarFor();
	}
	
	
	public void CarFor(){
				if(mark==null){
					
				    mark=map.addMarker(new MarkerOptions()
				    .position(setLatLng(lat, lng)));
				    mark.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.car));
				}
		       // 车头朝向从当前点指向下一点
		       mark.setRotateAngle((float)initialBearing(lat,lng,lat2,lng2));
	}
	
	public LatLng setLatLng(double lat,double lng){
		return new LatLng(lat, lng);
	}

	public static double initialBearing(double lat1, double long1, double lat2, double long2) {
		// _bearing yields degrees in (-180, 180], and adding 360 before the remainder maps this to
		// [0, 360). Example: (0,0) to (0,1) gives 90, while (0,1) to (0,0) gives -90, returned as
		// 270.
		return (_bearing(lat1, long1, lat2, long2) + 360) % 360;
	}

	public static double finalBearing(double lat1, double long1, double lat2, double long2) {
		// Takes the bearing from the second point back to the first and turns it by 180 degrees,
		// giving the heading on arrival.
		return (_bearing(lat2, long2, lat1, long1) + 180) % 360;
	}

	private static double _bearing(double lat1, double long1, double lat2, double long2) {
		// degrees to radians

		double degToRad = 0.017453292519943295;
		lat1 *= degToRad;
		long1 *= degToRad;
		lat2 *= degToRad;
		long2 *= degToRad;

		double y = Math.sin(long2 - long1) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(long2 - long1);
		return 180.0f * Math.atan2(y, x) / Math.PI;
	}
	

}
