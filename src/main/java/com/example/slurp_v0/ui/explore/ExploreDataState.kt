/*
 * Describes the explore filters and the ratings they select. The parent option lists start from
 * the reference maps' keys, while delegations, meso sectors and indicator types start empty until
 * their parent is chosen. isLoading starts true, so the first screen shows loading before the
 * first fetch ends.
 */
package com.example.slurp_v0.ui.explore

import com.example.slurp_v0.data.delegationsByGovernorate
import com.example.slurp_v0.data.indicatorTypesByCategory
import com.example.slurp_v0.data.mesoSectorsByMacroSector
import com.example.slurp_v0.data.model.Rating

/**
 * days is the length of the window back from now, and null means no cutoff.
 */
enum class TimeRange(val label: String, val days: Int?) {
    /**
     * The default, so every rating passes the time filter until another range is picked.
     */
    ALL_TIME("All time", null),
    LAST_WEEK("Last 7 days", 7),
    LAST_MONTH("Last 30 days", 30),
    LAST_YEAR("Last 365 days", 365)
}

/**
 * An empty selection is no filter; filteredRatings are the ratings that pass every filter.
 */
data class ExploreDataState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val allRatings: List<Rating> = emptyList(),
    val filteredRatings: List<Rating> = emptyList(),
    val governorates: List<String> = delegationsByGovernorate.keys.toList(),
    val selectedGovernorate: String = "",
    val delegations: List<String> = emptyList(),
    val selectedDelegation: String = "",
    val macroSectors: List<String> = mesoSectorsByMacroSector.keys.toList(),
    val selectedMacroSector: String = "",
    val mesoSectors: List<String> = emptyList(),
    val selectedMesoSector: String = "",
    val indicatorCategories: List<String> = indicatorTypesByCategory.keys.toList(),
    val selectedIndicatorCategory: String = "",
    val indicatorTypes: List<String> = emptyList(),
    val selectedIndicatorType: String = "",
    val selectedTimeRange: TimeRange = TimeRange.ALL_TIME,
    val ratingRange: ClosedFloatingPointRange<Float> = 0f..5f
)
