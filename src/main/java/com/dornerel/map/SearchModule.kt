/*
 * React Native module that offers two promise-based lookups through AMap search services.
 * searchAddress reverse-geocodes a latitude and longitude to a formatted address, and searchPoi
 * runs a keyword POI search. Each public method builds a fresh search object, attaches a listener
 * and starts an asynchronous request. The listener hands the result code and result to a private
 * handler, which resolves or rejects the same promise. Exceptions thrown during setup are caught
 * and reject the promise directly.
 */
package com.dornerel.map

import android.text.TextUtils
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class SearchModule(context: ReactApplicationContext) :
    ReactContextBaseJavaModule(context) {

    /**
     * Holds the constructor's context as a public mutable property, and every search uses whatever
     * it holds at call time.
     */
    var context: ReactApplicationContext = context

    override fun getName(): String {
        return "SearchModule"
    }

    @ReactMethod
    fun searchAddress(location: ReadableMap, promise: Promise) {
        try {
            val geocodeSearch = GeocodeSearch(context)
            geocodeSearch.setOnGeocodeSearchListener(object :
                GeocodeSearch.OnGeocodeSearchListener {
                // Only reverse-geocoding results are used. onGeocodeSearched is required by the
                // interface but left empty.
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    onAddressSearchSuccess(rCode, result, promise)
                }

                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                }
            })
            // If either key is missing, getDouble throws and the catch below rejects the promise.
            val lat = location.getDouble("latitude")
            val lng = location.getDouble("longitude")
            // 200F is the search radius in metres around the point, and GeocodeSearch.AMAP marks
            // the input coordinates as AMap's own system.
            val regeocodeQuery = RegeocodeQuery(LatLonPoint(lat, lng), 200F, GeocodeSearch.AMAP)
            geocodeSearch.getFromLocationAsyn(regeocodeQuery)
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e)
        }
    }

    @ReactMethod
    fun searchPoi(config: ReadableMap, promise: Promise) {
        try {
            val query = config.getString("keyword")
            // page and pageSize default to 1 and 20, so {keyword: "cafe"} asks for page 1 with 20
            // results.
            val page: Int = if (config.hasKey("page")) config.getInt("page") else 1
            val pageSize: Int = if (config.hasKey("pageSize")) config.getInt("pageSize") else 20

            // The empty type and city strings leave the search unrestricted by category or city.
            val autoSearchQuery = PoiSearch.Query(query, "", "")
            autoSearchQuery.setPageNum(page)
            autoSearchQuery.setPageSize(pageSize)

            val poiSearch = PoiSearch(context, autoSearchQuery)
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                    onPoiSearchSuccess(rCode, result, promise)
                }

                override fun onPoiItemSearched(poi: PoiItem?, rCode: Int) {
                }
            })
            poiSearch.searchPOIAsyn()

        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(e)
        }
    }

    private fun onAddressSearchSuccess(
        rCode: Int,
        regeocodeResult: RegeocodeResult?,
        promise: Promise
    ) {
        try {
            // Any code other than CODE_AMAP_SUCCESS rejects with a fixed message, and the numeric
            // code is not passed to JS.
            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                promise.reject(Exception("get address failed"))
                return
            }
            val writableMap = Arguments.createMap()

            // The !! asserts throw on a null result or address, and the catch turns that into the
            // same rejection as a failed code.
            writableMap.putString("address", regeocodeResult!!.regeocodeAddress!!.formatAddress)
            promise.resolve(writableMap)
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(Exception("get address failed"))
        }
    }

    private fun onPoiSearchSuccess(rCode: Int, poiResult: PoiResult?, promise: Promise) {
        try {
            if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                promise.reject(Exception("get poi failed"))
                return
            }
            val pois = poiResult!!.pois
            val result = Arguments.createArray()
            // Each PoiItem becomes one JS map, in the order the service returned them. An empty
            // list resolves to an empty array.
            for (item in pois) {
                // businessArea is appended only when non-empty, with no separators: city "A",
                // district "B" and area "" give "AB".
                val formattedDescription = if (TextUtils.isEmpty(item.businessArea)) {
                    item.cityName + item.adName
                } else {
                    item.cityName + item.adName + item.businessArea
                }
                val poi = Arguments.createMap()
                poi.putString("uid", item.poiId)
                poi.putString("name", item.title)
                poi.putString("type", item.typeDes)
                // latLonPoint is dereferenced without a null check, so a null one throws and
                // rejects the whole search, not just that item.
                poi.putDouble("latitude", item.latLonPoint.latitude)
                poi.putDouble("longitude", item.latLonPoint.longitude)
                poi.putString("address", item.snippet)
                poi.putString("formattedDescription", formattedDescription)
                poi.putString("tel", item.tel)
                poi.putInt("distance", item.distance)
                result.pushMap(poi)
            }
            promise.resolve(result)
        } catch (e: Exception) {
            e.printStackTrace()
            promise.reject(Exception("get poi failed"))
        }
    }
}
