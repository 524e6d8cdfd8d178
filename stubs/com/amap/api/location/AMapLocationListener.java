// Stand-in for AMap's location SDK (device + AMap servers are not available here): location callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
