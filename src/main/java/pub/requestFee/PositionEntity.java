/*
 * Holds one place as a latitude, a longitude and an address; the empty constructor leaves the
 * coordinates at 0.0 and the address null.
 */
package pub.requestFee;

public class PositionEntity {
	public double latitue;
	public double longitude;
	public String address;
	public PositionEntity(){
		
	}
	public PositionEntity(double latitude,double longtitude,String address){
		this.latitue=latitude;
		this.longitude=longtitude;
		this.address=address;
	}
}
