/*
 * Shows the filters section as one item of a lazy list, passing it the current explore state and
 * the view model's handlers so that each filter change goes straight back to the view model.
 */
package com.example.slurp_v0.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class ExploreFiltersItem(
    private val viewModel: ExploreDataViewModel,
    private val state: State<ExploreDataState>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // state.value is read during composition, so this item recomposes whenever the explore
        // state changes.
        FiltersSection(
            state.value,
            viewModel::onGovernorateSelected,
            viewModel::onDelegationSelected,
            viewModel::onMacroSectorSelected,
            viewModel::onMesoSectorSelected,
            viewModel::onIndicatorCategorySelected,
            viewModel::onIndicatorTypeSelected,
            viewModel::onTimeRangeSelected,
            viewModel::onRatingRangeChanged
        )
    }
}
