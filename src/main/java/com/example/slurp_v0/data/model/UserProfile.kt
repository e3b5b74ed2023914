package com.example.slurp_v0.data.model

/**
 * A user's profile in the "users" collection, keyed by user id. New profiles are personal;
 * saving business info makes them "BUSINESS_USER".
 */
data class UserProfile(
    val userId: String = "",
    val email: String = "",
    val accountType: String = "PERSONAL_USER",
    val companyName: String = "",
    val macroSector: String = "",
    val mesoSector: String = "",
    val governorate: String = "",
    val delegation: String = "",
    val totalRatings: Int = 0,
    val averageRating: Double = 0.0,
    val createdAt: Long = 0L,
    val lastActive: Long = 0L
)
