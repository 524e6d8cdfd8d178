// Stand-in for AMap's location SDK (device + AMap servers are not available here): every interval,
// on the main looper, reports the freshest last-known fix of Android's LocationManager, described by
// the nearest place in core.Places; no fix or no permission gives errorCode 12.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 2000;
    private AMapLocationListener listener;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (listener != null) listener.onLocationChanged(locate());
            handler.postDelayed(this, interval);
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) { interval = option.interval; }
    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void startLocation() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopLocation() { handler.removeCallbacks(tick); }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        AMapLocation result = new AMapLocation();
        Location best = null;
        try {
            if (manager != null) {
                for (String p : manager.getAllProviders()) {
                    Location l = manager.getLastKnownLocation(p);
                    if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            result.errorCode = 12;
            return result;
        }
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        String[] p = Places.nearest(result.latitude, result.longitude, Double.MAX_VALUE);
        result.address = p[Places.ADDRESS] + "靠近" + p[Places.NAME];
        result.poiName = p[Places.NAME];
        // The country is the same fixed value for every fix, where AMap reports the country that
        // the fix lies in.
        result.country = "中国";
        result.province = p[Places.PROVINCE];
        result.city = p[Places.CITY];
        result.cityCode = p[Places.CITY_CODE];
        return result;
    }
}
