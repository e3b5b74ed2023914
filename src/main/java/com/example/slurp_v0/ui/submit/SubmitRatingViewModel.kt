/*
 * Holds the rating form in one MutableStateFlow and exposes it read-only. Every setter replaces
 * the whole state with update and copy. Checkbox groups go through two helpers that apply a change
 * lambda to the nested value. Choosing a parent location, sector or performance reloads the child
 * options from the static maps and clears the child choice. submitRating snapshots the form,
 * computes the stored score, writes it through the repository and reports loading and errors in
 * the same state.
 */
package com.example.slurp_v0.ui.submit

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.slurp_v0.SlurpApplication
import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.delegationsByGovernorate
import com.example.slurp_v0.data.indicatorCategoriesByPerformance
import com.example.slurp_v0.data.indicatorTypesByCategory
import com.example.slurp_v0.data.mesoSectorsByMacroSector
import com.example.slurp_v0.data.model.Rating
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Both repositories default to the application container's instances. A caller may pass others.
 */
class SubmitRatingViewModel(
    private val ratingRepository: RatingRepository = SlurpApplication.getInstance().container.ratingRepository,
    private val authRepository: AuthRepository = SlurpApplication.getInstance().container.authRepository
) : ViewModel() {
    private val _state = MutableStateFlow(SubmitRatingState())
    val state: StateFlow<SubmitRatingState> = _state.asStateFlow()

    /**
     * update may rerun its lambda when another write happens at the same moment, so change must
     * only build a new value.
     */
    private fun updateNutrition(change: NutritionalInformation.() -> NutritionalInformation) {
        _state.update { it.copy(nutritionalInformation = it.nutritionalInformation.change()) }
    }

    private fun updateAccessibility(change: LevelOfAccessibility.() -> LevelOfAccessibility) {
        _state.update { it.copy(levelOfAccessibility = it.levelOfAccessibility.change()) }
    }

    /**
     * Each box is toggled alone, and several nutrition boxes may be ticked together.
     */
    fun updateExcellentLowFat(checked: Boolean) = updateNutrition { copy(excellentLowFat = checked) }
    fun updateExcellentHighProtein(checked: Boolean) = updateNutrition { copy(excellentHighProtein = checked) }
    fun updateGoodMediumProtein(checked: Boolean) = updateNutrition { copy(goodMediumProtein = checked) }
    fun updateAverageBalanced(checked: Boolean) = updateNutrition { copy(averageBalanced = checked) }
    fun updatePoorHigh(checked: Boolean) = updateNutrition { copy(poorHigh = checked) }
    fun updatePoorLow(checked: Boolean) = updateNutrition { copy(poorLow = checked) }
    fun updateOther(checked: Boolean) = updateNutrition { copy(other = checked) }
    fun updateOtherComment(comment: String) = updateNutrition { copy(otherComment = comment) }

    fun updatePricePerHundredGrams(price: String) = _state.update { it.copy(pricePerHundredGrams = price) }

    fun updateExcellentFullAccess(checked: Boolean) = updateAccessibility { copy(excellentFullAccess = checked) }
    fun updateGoodLargeAreas(checked: Boolean) = updateAccessibility { copy(goodLargeAreas = checked) }
    fun updateAverageAid(checked: Boolean) = updateAccessibility { copy(averageAid = checked) }
    fun updatePoorLimited(checked: Boolean) = updateAccessibility { copy(poorLimited = checked) }

    /**
     * Ticks the box of the given label alone.
     */
    fun updateAmbience(label: String) = _state.update {
        // Every flag is rebuilt, so "Good" ticks good and clears the other three. Matching is
        // exact and case-sensitive, and any other label yields Ambience(), the empty choice.
        it.copy(
            ambience = Ambience(
                awful = label == "Awful",
                poor = label == "Poor",
                good = label == "Good",
                excellent = label == "Excellent"
            )
        )
    }

    fun updateDrinkDescription(description: String) = _state.update { it.copy(drinkDescription = description) }
    fun updateStoreName(name: String) = _state.update { it.copy(storeName = name) }
    fun updateFromTime(time: String) = _state.update { it.copy(fromTime = time) }
    fun updateToTime(time: String) = _state.update { it.copy(toTime = time) }
    fun updateCategory(category: String?) = _state.update { it.copy(selectedCategory = category) }
    fun updateVolume(volume: String) = _state.update { it.copy(selectedVolume = volume) }

    /**
     * An unknown governorate yields an empty delegation list through orEmpty. The delegation is
     * cleared even when the same governorate is picked again.
     */
    fun updateGovernorate(governorate: String) = _state.update {
        it.copy(
            selectedGovernorate = governorate,
            availableDelegations = delegationsByGovernorate[governorate].orEmpty(),
            selectedDelegation = ""
        )
    }

    fun updateDelegation(delegation: String) = _state.update { it.copy(selectedDelegation = delegation) }

    /**
     * Works like the governorate pair: the meso list reloads and any earlier meso choice is
     * dropped.
     */
    fun updateMacroSector(sector: String) = _state.update {
        it.copy(
            selectedMacroSector = sector,
            availableMesoSectors = mesoSectorsByMacroSector[sector].orEmpty(),
            selectedMesoSector = ""
        )
    }

    fun updateMesoSector(sector: String) = _state.update { it.copy(selectedMesoSector = sector) }

    /**
     * This clears two levels, because the indicator types depend on a category that no longer
     * exists.
     */
    fun onSocietalPerformanceSelected(performance: String) = _state.update {
        it.copy(
            selectedSocietalPerformance = performance,
            availableIndicatorCategories = indicatorCategoriesByPerformance[performance].orEmpty(),
            selectedIndicatorCategory = "",
            availableIndicatorTypes = emptyList(),
            selectedIndicatorType = ""
        )
    }

    /**
     * Picking a category reloads its types and clears any chosen type.
     */
    fun onIndicatorCategorySelected(category: String) = _state.update {
        it.copy(
            selectedIndicatorCategory = category,
            availableIndicatorTypes = indicatorTypesByCategory[category].orEmpty(),
            selectedIndicatorType = ""
        )
    }

    fun onIndicatorTypeSelected(type: String) = _state.update { it.copy(selectedIndicatorType = type) }
    fun onCurrentValueChange(value: String) = _state.update { it.copy(currentValue = value) }
    fun onPotentialValueChange(value: String) = _state.update { it.copy(potentialValue = value) }
    /**
     * No range check is made here, and the value is stored as given.
     */
    fun onRatingChange(rating: Int) = _state.update { it.copy(rating = rating) }
    fun onCommentChange(comment: String) = _state.update { it.copy(comment = comment) }

    /**
     * Stores the form as one rating of the signed-in user. An economic rating is the current value
     * as a share of the potential value, scaled to 5; any other takes the stars. [onSuccess] runs
     * once the rating is stored.
     */
    fun submitRating(onSuccess: () -> Unit = {}) {
        // The form is read before the coroutine starts, so edits made during the save don't change
        // what is stored.
        val form = _state.value
        viewModelScope.launch {
            try {
                // Any earlier error is cleared when a new attempt begins.
                _state.update { it.copy(isLoading = true, error = null) }
                // With no signed-in user, the exception is caught below. The error becomes "User
                // not authenticated", nothing is written and onSuccess is not called.
                val user = authRepository.getCurrentUser() ?: throw IllegalStateException("User not authenticated")
                // Only an exact "Economic" takes the computed branch.
                val rating = if (form.selectedSocietalPerformance == "Economic") {
                    // Text that isn't a number counts as 0.0.
                    val current = form.currentValue.toDoubleOrNull() ?: 0.0
                    val potential = form.potentialValue.toDoubleOrNull() ?: 0.0
                    // For example, current 3 and potential 4 give 3.75. Current 10 and potential 4
                    // give 12.5, which is capped at 5.0. A potential of zero or below gives 0.0.
                    if (potential > 0) (current / potential * 5).coerceIn(0.0, 5.0) else 0.0
                } else {
                    form.rating.toDouble()
                }
                // Any exception thrown while writing also ends in the catch block.
                ratingRepository.addRating(
                    Rating(
                        userId = user.uid,
                        actorName = form.storeName,
                        rating = rating,
                        macroSector = form.selectedMacroSector,
                        mesoSector = form.selectedMesoSector,
                        governorate = form.selectedGovernorate,
                        delegation = form.selectedDelegation,
                        societalPerformance = form.selectedSocietalPerformance,
                        indicatorCategory = form.selectedIndicatorCategory,
                        indicatorType = form.selectedIndicatorType,
                        currentValue = form.currentValue,
                        potentialValue = form.potentialValue,
                        comment = form.comment,
                        timestamp = System.currentTimeMillis(),
                        nutritionalInformation = form.nutritionalInformation,
                        pricePerHundredGrams = form.pricePerHundredGrams,
                        accessibility = form.levelOfAccessibility,
                        ambience = form.ambience,
                        drinkDescription = form.drinkDescription,
                        fromTime = form.fromTime,
                        toTime = form.toTime,
                        category = form.selectedCategory.orEmpty(),
                        volume = form.selectedVolume
                    )
                )
                // The form fields are kept after a successful save. Only the loading flag is
                // cleared.
                _state.update { it.copy(isLoading = false) }
                // The callback runs inside the viewModelScope coroutine, after loading has been
                // cleared.
                onSuccess()
            } catch (e: Exception) {
                // An exception with no message falls back to the fixed text.
                _state.update { it.copy(isLoading = false, error = e.message ?: "Failed to submit rating") }
            }
        }
    }
}
