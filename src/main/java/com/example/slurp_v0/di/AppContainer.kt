/*
 * Creates each repository once, on first access, and passes it into view models built on request.
 * Each provide call returns a new view model, but both view models get the same AuthRepository
 * instance, so they share any state it holds.
 */
package com.example.slurp_v0.di

import android.content.Context
import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.ui.auth.AuthViewModel
import com.example.slurp_v0.ui.profile.ProfileViewModel

class AppContainer(private val applicationContext: Context) {
    /**
     * Kotlin's lazy is synchronized by default, so concurrent first reads still build only one
     * instance.
     */
    val authRepository: AuthRepository by lazy { AuthRepository() }
    val ratingRepository: RatingRepository by lazy { RatingRepository() }

    fun provideAuthViewModel(): AuthViewModel {
        return AuthViewModel(authRepository)
    }

    fun provideProfileViewModel(): ProfileViewModel {
        return ProfileViewModel(authRepository = authRepository, ratingRepository = ratingRepository)
    }
}
