/*
 * Holds the settings of one circle overlay as a React view and mirrors them onto an AMap Circle.
 * Each property setter stores its value. Once addToMap has created the Circle, the setter also
 * pushes the value to that live object at once. Before then, values only wait in the fields and
 * are applied together through CircleOptions when addToMap runs. remove takes the Circle off the
 * map.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.facebook.react.views.view.ReactViewGroup

class AMapCircle(context: Context) : ReactViewGroup(context), AMapOverlay {
    /**
     * Null until addToMap runs, and every setter uses a safe call on it, so props set earlier only
     * update the backing fields.
     */
    var circle: Circle? = null

    /// 圆的中心点经纬度
    var center: LatLng? = null
        set(value) {
            field = value
            circle?.center = value
        }

    /// 圆的半径
    var radius: Double = 0.0
        set(value) {
            field = value
            circle?.radius = value
        }

    /// 位置权重
    var zIndex = 0f
        set(value) {
            field = value
            circle?.zIndex = value
        }

    /// overlay ID
    var circleID = ""

    /// 圆的描边宽度
    var strokeWidth: Float = 1f
        set(value) {
            field = value
            circle?.strokeWidth = value
        }

    /// 圆的颜色描边颜色
    var strokeColor: Int = Color.parseColor("#e91e63")
        set(value) {
            field = value
            circle?.strokeColor = value
        }

    /// 圆的内部填充区域颜色
    var fillColor: Int = Color.parseColor("#77f48fb1")
        set(value) {
            field = value
            circle?.fillColor = value
        }

    override fun addToMap(map: AMap) {
        /// 在地图上添加一个圆的对象
        circle = map.addCircle(
            CircleOptions()
                .center(center)
                .radius(radius)
                .strokeColor(strokeColor)
                .strokeWidth(strokeWidth)
                .fillColor(fillColor)
                .zIndex(zIndex)
        )
    }

    override fun remove() {
        circle?.remove()
    }
}
