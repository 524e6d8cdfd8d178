// Stand-in for AMap's search SDK (AMap servers are not available here): one place of a search result.
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId, title, typeDes, snippet, cityName, adName, businessArea, tel;
    private final LatLonPoint point;

    PoiItem(String poiId, String title, String typeDes, LatLonPoint point, String snippet,
            String cityName, String adName, String businessArea, String tel) {
        this.poiId = poiId; this.title = title; this.typeDes = typeDes; this.point = point;
        this.snippet = snippet; this.cityName = cityName; this.adName = adName;
        this.businessArea = businessArea; this.tel = tel;
    }

    public String getPoiId() { return poiId; }
    public String getTitle() { return title; }
    public String getTypeDes() { return typeDes; }
    public LatLonPoint getLatLonPoint() { return point; }
    public String getSnippet() { return snippet; }
    public String getCityName() { return cityName; }
    public String getAdName() { return adName; }
    public String getBusinessArea() { return businessArea; }
    public String getTel() { return tel; }
    /** Metres from the search centre; this stand-in takes no centre, so always 0. */
    public int getDistance() { return 0; }
}
