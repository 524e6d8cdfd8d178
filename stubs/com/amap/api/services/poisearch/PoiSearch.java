// Stand-in for AMap's search SDK (AMap servers are not available here): keyword search over the
// fixed place list in core.Places (name, type or address contains the keyword), paged from 1;
// the query's type and city are ignored. Answers later on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;
import java.util.ArrayList;

public class PoiSearch {
    public static class Query {
        private final String keyword;
        private int pageNum = 1, pageSize = 20;

        public Query(String keyword, String type, String city) { this.keyword = keyword; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) { this.query = query; }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    /**
     * The keyword match runs at once on the calling thread and only the listener call is posted to
     * the main looper, unlike AMap, which runs the search itself off the calling thread.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener l = listener;
        PoiResult result = null;
        int code = AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER;
        String k = query == null ? null : query.keyword;
        if (k != null && !k.trim().isEmpty() && query.pageNum >= 1 && query.pageSize >= 1) {
            k = k.trim();
            ArrayList<PoiItem> pois = new ArrayList<>();
            long skip = (query.pageNum - 1L) * query.pageSize;
            for (String[] r : Places.all()) {
                if (!(r[Places.NAME].contains(k) || r[Places.TYPE].contains(k) || r[Places.ADDRESS].contains(k))) continue;
                if (skip > 0) skip--;
                else if (pois.size() < query.pageSize) pois.add(Places.poi(r));
            }
            result = new PoiResult(pois);
            code = AMapException.CODE_AMAP_SUCCESS;
        }
        if (l == null) return;
        final PoiResult res = result;
        final int c = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { l.onPoiSearched(res, c); }
        });
    }
}
