/*
 * Draws a governorate's ratings on a LineChart as one line per delegation, where each point is
 * that delegation's average rating for the sector at the same index in sectorLabels. The class is
 * itself a function of LineChart, and each call replaces the chart's data and redraws it.
 */
package com.example.slurp_v0.ui.explore

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.example.slurp_v0.data.model.Rating
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.util.Random

class ChartCardChartUpdater(
    private val ratingsInGovernorate: List<Rating>,
    private val sectorLabels: List<String>
) : (LineChart) -> Unit {

    override fun invoke(chart: LineChart) {
        // Average rating per macro sector, grouped by delegation
        val ratingsByDelegationAndSector = ratingsInGovernorate
            .groupBy { it.delegation }
            .mapValues { (_, ratings) ->
                ratings.groupBy { it.macroSector }
                    .mapValues { (_, sectorRatings) ->
                        sectorRatings.map { it.rating }.average()
                    }
            }

        // Each delegation becomes one data set, and groupBy keeps delegations in the order they
        // first appear in the ratings.
        val dataSets = ratingsByDelegationAndSector.map { (delegation, sectorAverages) ->
            val entries = sectorLabels.mapIndexed { index, sector ->
                Entry(index.toFloat(), sectorAverages[sector]?.toFloat() ?: 0f)
            }

            LineDataSet(entries, delegation).apply {
                // The colour is random, always opaque, and is picked again on every invoke.
                color = Color(Random().nextInt() or 0xFF000000.toInt()).toArgb()
                setDrawValues(false)
                setDrawCircles(true)
                lineWidth = 2f
                mode = LineDataSet.Mode.LINEAR
            }
        }

        // Setting data alone does not redraw the chart, so invalidate is needed to show the new
        // lines.
        chart.data = LineData(dataSets)
        chart.invalidate()
    }
}
