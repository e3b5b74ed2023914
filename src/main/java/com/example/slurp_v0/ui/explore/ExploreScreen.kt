/*
 * Draws the explore tab as a scaffold with a top bar and one lazy list. It collects the view
 * model's state flow as Compose state, so every new state recomposes the list. The list holds an
 * optional filters item, a chart card and a results section. The top-bar actions flip a local flag
 * that decides whether the filters item exists. ExploreTopBarActions and ExploreFiltersItem each
 * return a function, which is called at once with the current scope as its argument.
 */
package com.example.slurp_v0.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.example.slurp_v0.data.mesoSectorsByMacroSector
import com.example.slurp_v0.ui.profile.RatingItem
import com.github.mikephil.charting.charts.LineChart

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExploreScreen(viewModel: ExploreDataViewModel) {
    val state = viewModel.state.collectAsState()
    // Filter visibility is local UI state kept by remember. It survives recomposition but starts
    // hidden again once the screen leaves composition.
    val showFilters = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Explore") },
                actions = { ExploreTopBarActions(showFilters, viewModel)(this) }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The filters item is composed only while the flag is on. Toggling it off removes
            // every selector from the tree, and the UI test checks that the Delegation selector
            // disappears.
            if (showFilters.value) {
                item { ExploreFiltersItem(viewModel, state)(this) }
            }
            item {
                // One line per delegation of the chosen governorate, one point per macro sector.
                val governorate = state.value.selectedGovernorate
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = if (governorate.isEmpty()) "Choose a governorate to compare its delegations"
                            else "Average rating by sector in $governorate",
                            style = MaterialTheme.typography.titleMedium
                        )
                        // The factory builds the LineChart once. The update callback runs again on
                        // recomposition, and the rating filter is recomputed each time. The
                        // macro-sector keys are passed as a list, so the chart's x positions
                        // follow the map's key order.
                        AndroidView(
                            factory = { LineChart(it) },
                            modifier = Modifier.fillMaxWidth().height(200.dp),
                            update = ChartCardChartUpdater(
                                state.value.allRatings.filter { it.governorate == governorate },
                                mesoSectorsByMacroSector.keys.toList()
                            )
                        )
                    }
                }
            }
            when {
                // The branches are checked in order, so loading hides any error and an error hides
                // the empty message.
                state.value.isLoading -> item { CircularProgressIndicator() }
                state.value.error != null -> item {
                    // The !! holds because this branch runs only after error was found non-null.
                    // The value is read again from the same state.
                    Text(text = state.value.error!!, color = MaterialTheme.colorScheme.error)
                }
                // Ratings are shown by descending timestamp, so a rating stamped 1 sorts below
                // anything submitted now.
                state.value.filteredRatings.isEmpty() -> item { Text("No ratings match the filters") }
                else -> items(state.value.filteredRatings.sortedByDescending { it.timestamp }) { RatingItem(it) }
            }
        }
    }
}
