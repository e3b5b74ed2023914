package com.example.slurp_v0.data.model

import com.example.slurp_v0.ui.submit.Ambience
import com.example.slurp_v0.ui.submit.LevelOfAccessibility
import com.example.slurp_v0.ui.submit.NutritionalInformation

/**
 * One rating of an actor, kept in the shared "ratings" collection. Every field has a default, so
 * the class has the no-argument constructor that the database needs to read it back.
 */
data class Rating(
    val userId: String = "",
    val actorName: String = "",
    val rating: Double = 0.0,
    val macroSector: String = "",
    val mesoSector: String = "",
    val governorate: String = "",
    val delegation: String = "",
    val societalPerformance: String = "",
    val indicatorCategory: String = "",
    val indicatorType: String = "",
    val currentValue: String = "",
    val potentialValue: String = "",
    val comment: String = "",
    val timestamp: Long = 0L,
    val nutritionalInformation: NutritionalInformation = NutritionalInformation(),
    val pricePerHundredGrams: String = "",
    val accessibility: LevelOfAccessibility = LevelOfAccessibility(),
    val ambience: Ambience = Ambience(),
    val drinkDescription: String = "",
    val fromTime: String = "",
    val toTime: String = "",
    val category: String = "",
    val volume: String = ""
)
