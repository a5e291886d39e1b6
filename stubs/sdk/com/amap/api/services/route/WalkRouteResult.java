// Stand-in for the AMap search SDK (2.x API): walk route answer (only named as a callback type; never produced).
package com.amap.api.services.route;

public class WalkRouteResult {
}
