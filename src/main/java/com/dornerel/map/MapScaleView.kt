/*
 * Draws a map scale bar: a distance label above a horizontal line with a tick at each end, sized
 * from an AMap camera state. Callers pass the map to updateScale, which picks a table distance
 * whose pixel length fits within maxWidth, stores that width and its label, and triggers layout
 * and redraw. onDraw then paints from those stored values. The view measures itself to a fixed
 * size, whatever width was chosen.
 */
package com.dornerel.map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import com.amap.api.maps.AMap
import com.dornerel.util.dpToPx

class MapScaleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 真实宽度
     */
    private var scaleWidth = 0.0f

    /**
     * 最大宽度
     */
    private val maxWidth = dpToPx(80).toFloat()

    /**
     * 真实高度
     */
    private var barHeight = dpToPx(20).toFloat()

    /**
     * 画笔的宽度
     */
    private val strokeWidth = dpToPx(2).toFloat()

    /**
     * 字体大小
     */
    private val textSize = dpToPx(13).toFloat()

    /**
     * 比例尺表格
     * 每一级的地图缩放级别都有对应的比例尺，
     */
    private val scaleTable = intArrayOf(10000000, 5000000, 2000000, 1000000, 500000, 200000,
        100000, 50000, 30000, 20000, 10000, 5000, 2000, 1000, 500, 200, 100, 50, 25,
        10, 5
    )
    /**
     * 比例尺文字到内容
     */
    private var scaleText = ""
    /**
     * 用于存放文字长度
     */
    private var textBounds = Rect()

    //尺子
    private val linePaint = Paint()
    //文字
    private val textPaint = Paint()

    /**
     * Paints are configured once here, before any draw uses them.
     */
    init {
        initColor()
    }

    /**
     * 初始化颜色
     */
    private fun initColor() {
        linePaint.isAntiAlias = true//抗锯齿
        linePaint.color = Color.BLACK
        linePaint.strokeWidth = strokeWidth
        linePaint.style = Paint.Style.STROKE

        textPaint.isAntiAlias = true
        textPaint.color = Color.BLACK
        textPaint.textSize = textSize
    }

    /**
     * 更新比例尺数据
     * @param aMap AMap
     */
    fun updateScale(aMap: AMap){
        try {
            // The integer part of the zoom level indexes scaleTable, so a higher zoom picks a
            // shorter distance; its pixel length is that distance divided by the metres per pixel.
            var aMapZoom: Float = aMap.cameraPosition.zoom
            //得到当前的地图放大比例，获取单像素所对应的真是地图米距离
            val scalePerPixel = aMap.scalePerPixel
            //将表格中的比例尺转换为当前的比例尺
            var pixelDistance = (scaleTable[aMapZoom.toInt()] / scalePerPixel.toDouble()).toInt()
            var text = formatDistance(scaleTable[aMapZoom.toInt()])
            // 循环判断，当当前的比例尺的宽度大于最大宽度的话，就将缩放级别+1，同时重新计算比例尺
            while (pixelDistance.toFloat() > maxWidth && aMapZoom < scaleTable.size) {
                // Example: at zoom 15 the table gives 200 m, and at 2 m per pixel that is 100 px,
                // which exceeds an 80 px maxWidth at density 1; zoom becomes 16, giving 100 m over
                // 50 px and the label "100m".
                aMapZoom++
                pixelDistance = (scaleTable[aMapZoom.toInt()] / scalePerPixel.toDouble()).toInt()
                text = formatDistance(scaleTable[aMapZoom.toInt()])
            }
            // Both fields are set only after the loop, so onDraw never sees a width and a label
            // taken from different table entries.
            scaleWidth = pixelDistance.toFloat()
            scaleText = text
            //将尺子的长度和相关内容都改变了之后就可以进行UI更改
            requestLayout()
            invalidate()
        } catch (e: Throwable) {
            // Any failure, including one from the map calls, is printed and leaves the previous
            // width and label in place.
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The bounds are measured on every draw because scaleText changes with each update.
        textPaint.getTextBounds(scaleText, 0, scaleText.length, textBounds)
        //当前要绘制的文字的高度和宽度
        val heightText: Int = textBounds.height()
        //预留3dp来保证文字的位置和尺子左端的间隔
        val left: Float = dpToPx(3).toFloat()
        // The baseline sits heightText above barHeight, plus 3dp, which places the label above the
        // ticks; the ticks span from barHeight minus 5dp to barHeight, and the horizontal bar runs
        // 1dp above the bottom edge.
        val baseline: Float = barHeight - heightText + dpToPx(3)
        canvas.drawText(scaleText, left, baseline, textPaint)

        // 画`|`
        canvas.drawLine(left, barHeight - dpToPx(5), left, barHeight, linePaint)

        // 画最后一个`|`
        canvas.drawLine(
            left + scaleWidth,
            barHeight - dpToPx(5),
            left + scaleWidth,
            barHeight, linePaint
        )
        // 画`————`
        canvas.drawLine(
            left,
            barHeight - dpToPx(1), left + scaleWidth,
            barHeight - dpToPx(1), linePaint
        );
    }

    /**
     * 主要进行测量
     * @param widthMeasureSpec Int
     * @param heightMeasureSpec Int
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size is fixed at maxWidth plus the 3dp left gap by barHeight whatever the parent asks.
        super.setMeasuredDimension((maxWidth + dpToPx(3)).toInt(), barHeight.toInt())
    }

    // 格式化距离，例如300m，1km,
    private fun formatDistance(distance: Int): String {
        return if (distance < 1000) {
            distance.toString() + "m"
        } else {
            // Integer division truncates, but every table entry of 1000 or more is a whole
            // multiple of 1000, so labels such as 5000 as "5km" are exact.
            val kilometer = distance / 1000
            "${kilometer}km"
        }
    }
}
