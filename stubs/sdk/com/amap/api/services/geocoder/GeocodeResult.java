// Stand-in for the AMap search SDK (2.x API): forward-geocoding answer (only named as a callback type; never produced).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
