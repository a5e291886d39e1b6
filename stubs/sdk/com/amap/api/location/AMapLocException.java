// Stand-in for the AMap location SDK (old 1.x API): the error of a fix (always 0, no error).
package com.amap.api.location;

public class AMapLocException {
    public int getErrorCode() {
        return 0;
    }
}
