// Stand-in for AMap's search SDK (AMap servers are not available here): forward-geocode answer,
// never produced here (the app only reverse-geocodes).
package com.amap.api.services.geocoder;

public class GeocodeResult {}
