// Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting), which no registry here
// serves: a plain View that keeps the data it is given; it draws nothing.
package com.github.mikephil.charting.charts

import android.content.Context
import android.view.View
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context) : View(context) {
    /**
     * Assigning only stores the data, whereas the library's setter also recomputes the chart's
     * bounds.
     */
    var data: LineData? = null
}
