/*
 * Reads and writes ratings and user profiles in Firestore, and each call awaits its task so
 * failures reach the caller as exceptions. Queries match strings exactly, so stored values must
 * have the reference lists' spelling. Profile writes use update, which needs the document to
 * exist, so saveBusinessInfo first goes through getUserProfile, which creates a missing one.
 */
package com.example.slurp_v0.data

import com.example.slurp_v0.data.model.Rating
import com.example.slurp_v0.data.model.UserProfile
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Ratings live in the shared "ratings" collection and profiles in "users", one document per
 * user id. Older app versions kept each user's ratings under users/{userId}/ratings.
 */
class RatingRepository {
    private val firestore = FirebaseFirestore.getInstance()
    private val ratings = firestore.collection("ratings")
    private val users = firestore.collection("users")

    suspend fun addRating(rating: Rating) {
        ratings.add(rating).await()
    }

    suspend fun getAllRatings(): List<Rating> =
        ratings.get().await().toObjects(Rating::class.java)

    suspend fun getUserRatings(userId: String): List<Rating> =
        ratings.whereEqualTo("userId", userId).get().await().toObjects(Rating::class.java)

    suspend fun getRatingsByActorNameAndLocation(
        actorName: String,
        governorate: String,
        delegation: String
    ): List<Rating> = ratings
        .whereEqualTo("actorName", actorName)
        .whereEqualTo("governorate", governorate)
        .whereEqualTo("delegation", delegation)
        .get().await().toObjects(Rating::class.java)

    /**
     * Each actor rated in the sector with its average rating, best first.
     */
    suspend fun getTopActorsBySector(macroSector: String): List<Pair<String, Double>> =
        ratings.whereEqualTo("macroSector", macroSector).get().await()
            .toObjects(Rating::class.java)
            .groupBy { it.actorName }
            .map { (actorName, actorRatings) -> actorName to actorRatings.map { it.rating }.average() }
            .sortedByDescending { it.second }

    /**
     * Loads the profile, or creates and stores a personal one when the user has none yet.
     */
    suspend fun getUserProfile(userId: String): UserProfile? {
        val document = users.document(userId)
        // A missing document, or one that does not convert, falls through to creating a fresh
        // personal profile with only the id and creation time set.
        document.get().await().toObject(UserProfile::class.java)?.let { return it }
        val profile = UserProfile(userId = userId, createdAt = System.currentTimeMillis())
        // set writes the whole document, so every other field takes its default from UserProfile.
        document.set(profile).await()
        return profile
    }

    suspend fun updateUserLastActive(userId: String) {
        // update fails when the user's document does not exist yet, so this needs an earlier
        // getUserProfile for that user.
        users.document(userId).update(mapOf("lastActive" to System.currentTimeMillis())).await()
    }

    suspend fun saveBusinessInfo(
        userId: String,
        companyName: String,
        macroSector: String,
        mesoSector: String,
        governorate: String,
        delegation: String
    ) {
        // Called for its side effect: it makes sure the document exists before the update below.
        getUserProfile(userId)
        users.document(userId).update(
            mapOf(
                "accountType" to "BUSINESS_USER",
                "companyName" to companyName,
                "macroSector" to macroSector,
                "mesoSector" to mesoSector,
                "governorate" to governorate,
                "delegation" to delegation
            )
        ).await()
    }

    /**
     * Moves the ratings still under users/{userId}/ratings into the shared collection, with the
     * user id set, and deletes the old copies, so a second run finds nothing to move.
     */
    suspend fun migrateRatings(userId: String) {
        val oldRatings = users.document(userId).collection("ratings").get().await()
        // Each old rating is added to the shared collection before its old copy is deleted, so a
        // failure stops the loop and leaves the untouched ones in place for another run.
        for (document in oldRatings.documents) {
            // Snapshots that do not convert are skipped and stay under the user.
            val rating = document.toObject(Rating::class.java) ?: continue
            ratings.add(rating.copy(userId = userId)).await()
            document.reference.delete().await()
        }
    }
}
