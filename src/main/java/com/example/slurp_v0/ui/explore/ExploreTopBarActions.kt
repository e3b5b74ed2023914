/*
 * Supplies the explore screen's top bar actions: one button flips the shared showFilters flag and
 * the other asks the view model to refresh.
 */
package com.example.slurp_v0.ui.explore

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * showFilters belongs to the caller, and writing to it here recomposes whatever reads it.
 */
class ExploreTopBarActions(
    private val showFilters: MutableState<Boolean>,
    private val viewModel: ExploreDataViewModel
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Toggles the filters panel
        IconButton(onClick = { showFilters.value = !showFilters.value }) {
            Icon(Icons.Default.FilterList, contentDescription = "Filters")
        }
        // Refreshing is left entirely to the view model, and no local state changes here.
        IconButton(onClick = { viewModel.refresh() }) {
            Icon(Icons.Default.Refresh, contentDescription = "Refresh")
        }
    }
}
