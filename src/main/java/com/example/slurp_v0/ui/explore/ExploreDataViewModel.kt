/*
 * Loads every rating and filters them in memory. Each selection goes through filter, which applies
 * the change and recomputes filteredRatings from allRatings in the same state update, so the two
 * lists always agree. A reload keeps the current selections and applies them to the fresh ratings.
 */
package com.example.slurp_v0.ui.explore

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.slurp_v0.SlurpApplication
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.delegationsByGovernorate
import com.example.slurp_v0.data.indicatorTypesByCategory
import com.example.slurp_v0.data.mesoSectorsByMacroSector
import com.example.slurp_v0.data.model.Rating
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ExploreDataViewModel(
    private val ratingRepository: RatingRepository = SlurpApplication.getInstance().container.ratingRepository
) : ViewModel() {
    private val _state = MutableStateFlow(ExploreDataState())
    val state: StateFlow<ExploreDataState> = _state.asStateFlow()

    init {
        loadRatings()
    }

    private fun loadRatings() {
        viewModelScope.launch {
            try {
                // Clears any earlier error but keeps the old ratings on screen until the new ones
                // arrive.
                _state.update { it.copy(isLoading = true, error = null) }
                val ratings = ratingRepository.getAllRatings()
                filter { copy(isLoading = false, allRatings = ratings) }
            } catch (e: Exception) {
                // On failure the previous ratings and filtered list stay as they were.
                _state.update { it.copy(isLoading = false, error = "Error: ${e.message ?: "Unknown error occurred"}") }
            }
        }
    }

    /**
     * Loads the ratings again; the filter choices stay.
     */
    fun refresh() {
        loadRatings()
    }

    /**
     * Choosing a governorate swaps the delegation list and clears the delegation, since the old
     * one belongs to another governorate. The sector and indicator handlers work the same way.
     */
    fun onGovernorateSelected(governorate: String) = filter {
        copy(selectedGovernorate = governorate, delegations = delegationsByGovernorate[governorate].orEmpty(), selectedDelegation = "")
    }

    fun onDelegationSelected(delegation: String) = filter { copy(selectedDelegation = delegation) }

    fun onMacroSectorSelected(sector: String) = filter {
        copy(selectedMacroSector = sector, mesoSectors = mesoSectorsByMacroSector[sector].orEmpty(), selectedMesoSector = "")
    }

    fun onMesoSectorSelected(sector: String) = filter { copy(selectedMesoSector = sector) }

    fun onIndicatorCategorySelected(category: String) = filter {
        copy(selectedIndicatorCategory = category, indicatorTypes = indicatorTypesByCategory[category].orEmpty(), selectedIndicatorType = "")
    }

    fun onIndicatorTypeSelected(type: String) = filter { copy(selectedIndicatorType = type) }

    fun onTimeRangeSelected(timeRange: TimeRange) = filter { copy(selectedTimeRange = timeRange) }

    fun onRatingRangeChanged(range: ClosedFloatingPointRange<Float>) = filter { copy(ratingRange = range) }

    private fun filter(change: ExploreDataState.() -> ExploreDataState) = _state.update {
        val next = it.change()
        next.copy(filteredRatings = next.allRatings.filter { rating -> passes(next, rating) })
    }

    private fun passes(state: ExploreDataState, rating: Rating): Boolean {
        // Milliseconds since the epoch at the start of the window. Int days times a Long gives a
        // Long, so 365 days give 31,536,000,000 without overflowing an Int. Ratings with the
        // default timestamp of 0 fail any bounded range.
        val since = state.selectedTimeRange.days?.let { System.currentTimeMillis() - it * 86_400_000L }
        // A rating passes only if every non-empty selection equals its field exactly, its time is
        // inside the window, and its score lies in the inclusive range. With a range of 2.0 to
        // 4.0, a 4.0 passes and a 4.5 does not.
        return listOf(
            state.selectedGovernorate to rating.governorate,
            state.selectedDelegation to rating.delegation,
            state.selectedMacroSector to rating.macroSector,
            state.selectedMesoSector to rating.mesoSector,
            state.selectedIndicatorCategory to rating.indicatorCategory,
            state.selectedIndicatorType to rating.indicatorType
        ).all { (selected, value) -> selected.isEmpty() || selected == value } &&
            (since == null || rating.timestamp >= since) &&
            rating.rating.toFloat() in state.ratingRange
    }
}
