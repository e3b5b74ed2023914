/*
 * Lays out the explore filters as a card of selectors. Every value shown comes from
 * ExploreDataState, and every change leaves through a callback, so the caller owns all filter
 * state. Three parent/child pairs each gate the child selector on the parent holding a value. The
 * time range is shown by label and mapped back to its enum entry. The rating bounds appear both as
 * text and as a range slider.
 */
package com.example.slurp_v0.ui.explore

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RangeSlider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.slurp_v0.ui.components.SelectorField

/**
 * A selector per filter; the lower selector of each pair opens once the upper one has a value.
 */
@Composable
fun FiltersSection(
    state: ExploreDataState,
    onGovernorateSelected: (String) -> Unit,
    onDelegationSelected: (String) -> Unit,
    onMacroSectorSelected: (String) -> Unit,
    onMesoSectorSelected: (String) -> Unit,
    onIndicatorCategorySelected: (String) -> Unit,
    onIndicatorTypeSelected: (String) -> Unit,
    onTimeRangeSelected: (TimeRange) -> Unit,
    onRatingRangeChanged: (ClosedFloatingPointRange<Float>) -> Unit
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Filters", style = MaterialTheme.typography.titleMedium)
            SelectorField("Governorate", state.selectedGovernorate, state.governorates, onGovernorateSelected)
            SelectorField(
                "Delegation",
                state.selectedDelegation,
                state.delegations,
                onDelegationSelected,
                enabled = state.selectedGovernorate.isNotEmpty()
            )
            SelectorField("Macro Sector", state.selectedMacroSector, state.macroSectors, onMacroSectorSelected)
            SelectorField(
                "Meso Sector",
                state.selectedMesoSector,
                state.mesoSectors,
                onMesoSectorSelected,
                enabled = state.selectedMacroSector.isNotEmpty()
            )
            SelectorField("Indicator Category", state.selectedIndicatorCategory, state.indicatorCategories, onIndicatorCategorySelected)
            SelectorField(
                "Indicator Type",
                state.selectedIndicatorType,
                state.indicatorTypes,
                onIndicatorTypeSelected,
                enabled = state.selectedIndicatorCategory.isNotEmpty()
            )
            // The options are built from the same entries as the lookup, so any picked label finds
            // its entry. With duplicate labels, first would return the earliest entry.
            SelectorField(
                "Time Range",
                state.selectedTimeRange.label,
                TimeRange.entries.map { it.label },
                { label -> onTimeRangeSelected(TimeRange.entries.first { it.label == label }) }
            )
            // For example, bounds of 2.5 and 5.0 read "Rating: 2.5 - 5.0".
            Text(
                "Rating: %.1f - %.1f".format(state.ratingRange.start, state.ratingRange.endInclusive),
                style = MaterialTheme.typography.bodyMedium
            )
            // Nine steps inside 0..5 give eleven stops, 0.5 apart: 0, 0.5, 1.0, up to 5.0.
            RangeSlider(value = state.ratingRange, onValueChange = onRatingRangeChanged, valueRange = 0f..5f, steps = 9)
        }
    }
}
