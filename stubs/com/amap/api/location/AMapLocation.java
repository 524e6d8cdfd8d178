// Stand-in for AMap's location SDK (device + AMap servers are not available here): one location
// result; errorCode 0 means a fix, with address fields from the nearest place in core.Places.
package com.amap.api.location;

public class AMapLocation {
    int errorCode;
    double latitude, longitude;
    String address, poiName, country, province, city, cityCode;

    public int getErrorCode() { return errorCode; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public String getAddress() { return address; }
    public String getPoiName() { return poiName; }
    public String getCountry() { return country; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
}
