/*
 * Tests RatingRepository directly against Firestore under Robolectric. Each test uses its UUID tag
 * as a user id, actor name or sector. Together they cover profile creation on first read, a query
 * that must match three fields at once, ranking within a sector, and a migration that must not
 * duplicate on a second run.
 */
package com.example.slurp_v0.data

import com.example.slurp_v0.data.model.Rating
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

// The stand-in database lives as long as the process: each test works under its own tag.
@RunWith(RobolectricTestRunner::class)
class RatingRepositoryTest {
    private val repository = RatingRepository()
    private val tag = UUID.randomUUID().toString()

    @Test
    fun profileIsCreatedOnceAsPersonal(): Unit = runBlocking {
        // Reading the profile of an unknown id yields a profile whose account type is
        // PERSONAL_USER.
        assertEquals("PERSONAL_USER", repository.getUserProfile(tag)!!.accountType)
        repository.updateUserLastActive(tag)
        assertTrue(repository.getUserProfile(tag)!!.lastActive > 0)
    }

    @Test
    fun locationMatchNeedsActorGovernorateAndDelegation(): Unit = runBlocking {
        listOf(
            Rating(actorName = tag, governorate = "Sfax", delegation = "Mahrès", rating = 1.0),
            Rating(actorName = tag, governorate = "Sfax", delegation = "Sfax Ville"),
            Rating(actorName = tag, governorate = "Gabès", delegation = "Mahrès"),
            Rating(actorName = "Other $tag", governorate = "Sfax", delegation = "Mahrès")
        ).forEach { repository.addRating(it) }
        // Only the first rating matches actor, governorate and delegation. Its 1.0 score
        // identifies it.
        assertEquals(listOf(1.0), repository.getRatingsByActorNameAndLocation(tag, "Sfax", "Mahrès").map { it.rating })
    }

    @Test
    fun topActorsOfTheSectorAreRankedByAverage(): Unit = runBlocking {
        // A averages (2 + 4) / 2 = 3.0. Ranked by average, that gives B 5.0, then A 3.0, then C
        // 1.0.
        listOf("A" to 2.0, "A" to 4.0, "B" to 5.0, "C" to 1.0).forEach { (actor, rating) ->
            repository.addRating(Rating(actorName = actor, rating = rating, macroSector = tag))
        }
        // D shares the top score but belongs to another sector, so it must not appear.
        repository.addRating(Rating(actorName = "D", rating = 5.0, macroSector = "Other $tag"))
        assertEquals(listOf("B" to 5.0, "A" to 3.0, "C" to 1.0), repository.getTopActorsBySector(tag))
    }

    @Test
    fun migrationMovesOldRatingsOnce(): Unit = runBlocking {
        // Writes straight into the user's ratings subcollection, without going through the
        // repository.
        FirebaseFirestore.getInstance().collection("users").document(tag).collection("ratings")
            .add(Rating(actorName = "Old $tag")).await()
        repository.migrateRatings(tag)
        // A second run must add nothing, so exactly one rating is expected.
        repository.migrateRatings(tag)
        assertEquals(listOf("Old $tag"), repository.getUserRatings(tag).map { it.actorName })
    }
}
