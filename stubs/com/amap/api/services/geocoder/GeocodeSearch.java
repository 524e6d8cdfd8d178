// Stand-in for AMap's search SDK (AMap servers are not available here): reverse geocoding against
// the fixed place list in core.Places; answers later on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    /** Answers with the nearest place within the query's radius (metres); the type is ignored. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        String[] place = query == null || query.point == null ? null
                : Places.nearest(query.point.getLatitude(), query.point.getLongitude(), query.radius);
        final RegeocodeResult result = place == null ? null
                : new RegeocodeResult(new RegeocodeAddress(place[Places.ADDRESS]));
        final int code = query == null || query.point == null ? AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER
                : result == null ? AMapException.CODE_AMAP_NO_RESULT : AMapException.CODE_AMAP_SUCCESS;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { l.onRegeocodeSearched(result, code); }
        });
    }
}
