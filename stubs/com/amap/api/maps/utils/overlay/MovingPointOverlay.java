// Stand-in for AMap's map SDK (a native GL renderer, not available here): moves a marker along a
// path at an even speed over a total duration, a step every frame on the main looper.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private static final long FRAME_MS = 16;

    private final Marker marker;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private long totalMillis = 6000;
    private long startTime;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
        if (!points.isEmpty()) marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        totalMillis = seconds * 1000L;
    }

    public void startSmoothMove() {
        if (points.size() < 2) return;
        startTime = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                double fraction = Math.min(1, (SystemClock.uptimeMillis() - startTime) / (double) totalMillis);
                marker.setPosition(pointAt(fraction));
                if (fraction < 1) handler.postDelayed(this, FRAME_MS);
            }
        });
    }


    /** The point a fraction of the way along the path, by length in degrees. */
    private LatLng pointAt(double fraction) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) total += length(points.get(i - 1), points.get(i));
        double left = fraction * total;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1), b = points.get(i);
            double segment = length(a, b);
            if (left <= segment && segment > 0) {
                double t = left / segment;
                return new LatLng(a.latitude + (b.latitude - a.latitude) * t, a.longitude + (b.longitude - a.longitude) * t);
            }
            left -= segment;
        }
        return points.get(points.size() - 1);
    }

    private static double length(LatLng a, LatLng b) {
        return Math.hypot(b.latitude - a.latitude, b.longitude - a.longitude);
    }
}
