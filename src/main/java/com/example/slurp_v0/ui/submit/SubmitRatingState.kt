/*
 * Describes the rating form as immutable values that the view model replaces through copy.
 * Checkbox groups are nested data classes. The rest is flat fields on SubmitRatingState. Top-level
 * option lists default to the keys of the data maps. Dependent lists start empty until a parent is
 * chosen.
 */
package com.example.slurp_v0.ui.submit

import androidx.compose.ui.graphics.Color
import com.example.slurp_v0.data.delegationsByGovernorate
import com.example.slurp_v0.data.indicatorCategoriesByPerformance
import com.example.slurp_v0.data.mesoSectorsByMacroSector

val slurpGreen = Color(0xFF2E7D32)

data class NutritionalInformation(
    val excellentLowFat: Boolean = false,
    val excellentHighProtein: Boolean = false,
    val goodMediumProtein: Boolean = false,
    val averageBalanced: Boolean = false,
    val poorHigh: Boolean = false,
    val poorLow: Boolean = false,
    val other: Boolean = false,
    val otherComment: String = ""
) {
    // Only the checkboxes count, so text in otherComment with other unticked still gives false.
    fun hasAnySelection(): Boolean =
        excellentLowFat || excellentHighProtein || goodMediumProtein || averageBalanced || poorHigh || poorLow || other
}

data class LevelOfAccessibility(
    val excellentFullAccess: Boolean = false,
    val goodLargeAreas: Boolean = false,
    val averageAid: Boolean = false,
    val poorLimited: Boolean = false
) {
    /**
     * True when at least one accessibility box is ticked.
     */
    fun isNotEmpty(): Boolean = excellentFullAccess || goodLargeAreas || averageAid || poorLimited
}

/**
 * At most one box is ticked; Ambience() is the empty choice.
 */
data class Ambience(
    val awful: Boolean = false,
    val poor: Boolean = false,
    val good: Boolean = false,
    val excellent: Boolean = false
)

/**
 * The option lists are read from the map keys when each default state is built, in map iteration
 * order. A null selectedCategory means none is chosen, and submission stores it as an empty
 * string. isLoading and error are written only by submission.
 */
data class SubmitRatingState(
    val nutritionalInformation: NutritionalInformation = NutritionalInformation(),
    val pricePerHundredGrams: String = "",
    val levelOfAccessibility: LevelOfAccessibility = LevelOfAccessibility(),
    val ambience: Ambience = Ambience(),
    val drinkDescription: String = "",
    val storeName: String = "",
    val fromTime: String = "",
    val toTime: String = "",
    val selectedCategory: String? = null,
    val selectedVolume: String = "Medium",
    val volumeOptions: List<String> = listOf("Small", "Medium", "Large"),
    val selectedGovernorate: String = "",
    val availableGovernorates: List<String> = delegationsByGovernorate.keys.toList(),
    val selectedDelegation: String = "",
    val availableDelegations: List<String> = emptyList(),
    val selectedMacroSector: String = "",
    val availableMacroSectors: List<String> = mesoSectorsByMacroSector.keys.toList(),
    val selectedMesoSector: String = "",
    val availableMesoSectors: List<String> = emptyList(),
    val selectedSocietalPerformance: String = "",
    val availableSocietalPerformances: List<String> = indicatorCategoriesByPerformance.keys.toList(),
    val selectedIndicatorCategory: String = "",
    val availableIndicatorCategories: List<String> = emptyList(),
    val selectedIndicatorType: String = "",
    val availableIndicatorTypes: List<String> = emptyList(),
    val currentValue: String = "",
    val potentialValue: String = "",
    val rating: Int = 0,
    val comment: String = "",
    val isLoading: Boolean = false,
    val error: String? = null
)
