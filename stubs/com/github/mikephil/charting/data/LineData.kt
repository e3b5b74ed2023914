// Stand-in for MPAndroidChart's chart data (com.github.mikephil.charting.data), which no registry
// here serves: plain holders of the points, lines and line settings that a chart is given.
package com.github.mikephil.charting.data

class Entry(val x: Float, val y: Float)

class LineData(val dataSets: List<LineDataSet>)

class LineDataSet(val values: List<Entry>, val label: String) {
    var color: Int = 0
    var lineWidth: Float = 1f
    var mode: Mode = Mode.LINEAR
    var isDrawValuesEnabled: Boolean = true
        private set
    var isDrawCirclesEnabled: Boolean = true
        private set

    fun setDrawValues(enabled: Boolean) {
        isDrawValuesEnabled = enabled
    }

    fun setDrawCircles(enabled: Boolean) {
        isDrawCirclesEnabled = enabled
    }

    /**
     * Only LINEAR exists here, whereas the library's Mode also offers stepped and Bézier lines.
     */
    enum class Mode { LINEAR }
}
