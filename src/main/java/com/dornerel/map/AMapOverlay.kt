/*
 * Contract for overlays that attach to an AMap and later detach.
 */
package com.dornerel.map

import com.amap.api.maps.AMap

interface AMapOverlay {
    fun addToMap(map : AMap)

    fun remove()
}
