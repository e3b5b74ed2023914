/*
 * Loads the signed-in user's profile and ratings into a StateFlow of ProfileState, once at
 * construction and again on each refresh. A load clears the old error, checks authentication,
 * migrates ratings, reads the profile, then chooses ratings by account type: business accounts
 * with a company name get ratings matched by company name and location plus their sector's top
 * actors, while all other accounts get their own ratings. The profile gets the email, rating count
 * and mean before it is published, and the last-active time is written after that. Any failure
 * ends loading with an error message.
 */
package com.example.slurp_v0.ui.profile

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.model.Rating
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val authRepository: AuthRepository,
    private val ratingRepository: RatingRepository
) : ViewModel() {
    /**
     * Only this class writes the state; callers read it through the read-only view below.
     */
    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()

    init {
        // Loading starts as soon as the view model is built, so the screen gets data without
        // calling refresh.
        loadUserProfile()
    }

    private fun loadUserProfile() {
        // Nothing cancels an earlier launch, so overlapping calls each write to the state in turn.
        viewModelScope.launch {
            try {
                // Sets isLoading back to true for refreshes and clears any old error, but leaves
                // the previous profile and ratings in place until new ones arrive.
                _state.update { it.copy(isLoading = true, error = null) }
                Log.d("ProfileViewModel", "Starting profile load process")
                
                val currentUser = authRepository.getCurrentUser()
                Log.d("ProfileViewModel", "Current user: ${currentUser?.uid}")
                
                if (currentUser == null) {
                    Log.e("ProfileViewModel", "Authentication failed: User is null")
                    _state.update { it.copy(isLoading = false, error = "User not authenticated") }
                    // The early return leaves the profile fields as they were; only loading and
                    // error change.
                    return@launch
                }

                val userId = currentUser.uid
                Log.d("ProfileViewModel", "Loading profile for user: $userId, email: ${currentUser.email}")

                try {
                    Log.d("ProfileViewModel", "Starting ratings migration")
                    // Migration runs before any read, and if it throws, nothing else is loaded.
                    ratingRepository.migrateRatings(userId)
                    Log.d("ProfileViewModel", "Ratings migration completed")

                    // Load or create user profile
                    Log.d("ProfileViewModel", "Starting to load user profile")
                    val userProfile = ratingRepository.getUserProfile(userId)
                    if (userProfile == null) {
                        Log.e("ProfileViewModel", "Failed to load/create user profile")
                        _state.update { it.copy(isLoading = false, error = "Failed to load user profile") }
                        return@launch
                    }

                    // Load user's ratings
                    val isBusiness = userProfile.accountType == "BUSINESS_USER"
                    val userRatings: List<Rating>
                    val topActors: List<Pair<String, Double>>
                    // A business account with a blank company name falls through to the else
                    // branch and is treated like a personal account.
                    if (isBusiness && !userProfile.companyName.isBlank()) {
                        userRatings = ratingRepository.getRatingsByActorNameAndLocation(
                            actorName = userProfile.companyName,
                            governorate = userProfile.governorate,
                            delegation = userProfile.delegation
                        )
                        // A blank sector gives an empty list without calling the repository.
                        topActors = if (userProfile.macroSector.isBlank()) emptyList() else ratingRepository.getTopActorsBySector(userProfile.macroSector)
                    } else {
                        userRatings = ratingRepository.getUserRatings(userId)
                        topActors = emptyList()
                    }
                    
                    // Update profile with email and current stats
                    Log.d("ProfileViewModel", "Updating profile with current data")
                    // The average is taken over the chosen list; for ratings 4, 5 and 3 it is
                    // total 3 and average 4.0. An empty list is set to 0.0 instead of the NaN that
                    // average() would give, and a missing email becomes an empty string.
                    val updatedProfile = userProfile.copy(
                        email = currentUser.email ?: "",
                        totalRatings = userRatings.size,
                        averageRating = if (userRatings.isNotEmpty()) userRatings.map { it.rating }.average() else 0.0
                    )

                    Log.d("ProfileViewModel", "Profile loaded successfully: $updatedProfile")
                    Log.d("ProfileViewModel", "Ratings summary: total=${userRatings.size}, avg=${updatedProfile.averageRating}")

                    _state.update {
                        it.copy(
                            isLoading = false,
                            userProfile = updatedProfile,
                            userRatings = userRatings,
                            topActors = topActors
                        )
                    }

                    // Update last active
                    Log.d("ProfileViewModel", "Updating last active timestamp")
                    // This runs after the state is published, so if it throws, the outer catch
                    // adds the error but keeps the loaded profile, because it copies only
                    // isLoading and error.
                    ratingRepository.updateUserLastActive(userId)
                } catch (e: Exception) {
                    Log.e("ProfileViewModel", "Error loading profile data: ${e.message}", e)
                    Log.e("ProfileViewModel", "Stack trace: ${e.stackTraceToString()}")
                    // Rethrows after logging so the outer catch is the only place that sets the
                    // error state.
                    throw e
                }
                
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "Fatal error in loadUserProfile: ${e.message}", e)
                Log.e("ProfileViewModel", "Stack trace: ${e.stackTraceToString()}")
                _state.update { 
                    it.copy(
                        isLoading = false, 
                        error = "Error: ${e.message ?: "Unknown error occurred"}"
                    ) 
                }
            }
        }
    }

    fun refresh() {
        // Runs the whole sequence again, migration included.
        loadUserProfile()
    }

    fun signOut() {
        // Only the repository is signed out; this state is not cleared here.
        authRepository.signOut()
    }
}
