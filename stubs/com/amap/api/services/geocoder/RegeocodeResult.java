// Stand-in for AMap's search SDK (AMap servers are not available here): a reverse-geocode answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) { this.address = address; }

    public RegeocodeAddress getRegeocodeAddress() { return address; }
}
