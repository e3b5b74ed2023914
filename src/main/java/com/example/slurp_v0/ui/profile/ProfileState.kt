/*
 * Immutable snapshot of the profile screen; it starts in loading with no data, and new values are
 * made by copy.
 */
package com.example.slurp_v0.ui.profile

import com.example.slurp_v0.data.model.Rating
import com.example.slurp_v0.data.model.UserProfile

data class ProfileState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val userProfile: UserProfile? = null,
    val userRatings: List<Rating> = emptyList(),
    val topActors: List<Pair<String, Double>> = emptyList()
)
