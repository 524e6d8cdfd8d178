// Stand-in for AMap's location SDK (device + AMap servers are not available here): request options;
// only the interval is used, the mode is accepted and ignored.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    long interval = 2000;

    public void setInterval(long interval) { this.interval = interval; }
    public void setLocationMode(AMapLocationMode mode) {}
}
