/*
 * Exercises the view models through their handlers on real AuthRepository and RatingRepository
 * instances and checks the state they expose: authentication outcomes, profile loading and retry,
 * what a business profile shows, how ratings are stored, how dependent choices cascade and how
 * explore filters narrow results. Each test reads state.value right after its calls, so it expects
 * the work to be done by then.
 */
package com.example.slurp_v0.ui

import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.model.Rating
import com.example.slurp_v0.ui.auth.AuthViewModel
import com.example.slurp_v0.ui.business.BusinessInfoViewModel
import com.example.slurp_v0.ui.explore.ExploreDataViewModel
import com.example.slurp_v0.ui.explore.TimeRange
import com.example.slurp_v0.ui.profile.ProfileViewModel
import com.example.slurp_v0.ui.submit.SubmitRatingViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

// The stand-in backend lives as long as the process: each test works under its own tag.
@RunWith(RobolectricTestRunner::class)
class ViewModelRulesTest {
    private val auth = AuthRepository()
    private val ratings = RatingRepository()
    /**
     * Eight characters of a random UUID, new for every test because JUnit builds a fresh instance
     * of the class for each test method.
     */
    private val tag = UUID.randomUUID().toString().take(8)

    /**
     * Makes an account under this test's e-mail and returns its uid; the !! fails the test at once
     * if creation gives null.
     */
    private fun signUp(): String = runBlocking { auth.createAccount("$tag@example.com", "secret1")!!.uid }

    /**
     * Uses a fresh view model for each attempt and fills both fields before acting, then returns
     * the state as it stands right after the action.
     */
    private fun authAttempt(email: String, password: String, create: Boolean = false) = AuthViewModel(auth).apply {
        onEmailChange(email)
        onPasswordChange(password)
        if (create) createAccount() else signIn()
    }.state.value

    @Test
    fun createdAccountIsSignedInWhileWrongPasswordOrEmptyFieldFails() {
        // Signs out first so that a user left signed in by an earlier test cannot decide the
        // outcome.
        auth.signOut()
        assertTrue(authAttempt("$tag@example.com", "secret1", create = true).isSignedIn)
        auth.signOut()
        // A wrong password for the account just made, an empty password and an empty e-mail must
        // each give an error and leave nobody signed in.
        for (state in listOf(authAttempt("$tag@example.com", "wrong"), authAttempt("$tag@example.com", ""), authAttempt("", "x"))) {
            assertNotNull(state.error)
            assertFalse(state.isSignedIn)
        }
        assertNull(auth.getCurrentUser())
    }

    @Test
    fun unauthenticatedProfileShowsErrorAndRetryReloads() {
        auth.signOut()
        val profile = ProfileViewModel(auth, ratings)
        // Building the view model alone loads the profile, so with nobody signed in the error is
        // there before any call.
        assertEquals("User not authenticated", profile.state.value.error)
        signUp()
        // signUp also signs the new user in, so a refresh now loads the profile and clears the
        // error.
        profile.refresh()
        assertNull(profile.state.value.error)
        assertEquals("$tag@example.com", profile.state.value.userProfile!!.email)
    }

    @Test
    fun businessProfileShowsRatingsAboutItsCompanyAtItsLocationAndTopActors() {
        val uid = signUp()
        runBlocking {
            ratings.saveBusinessInfo(uid, "Company $tag", tag, "Cafés", "Sousse", "Msaken")
            // Two ratings of the company in its sector and governorate, but only the first is in
            // its own delegation; Msaken Sud must not count as Msaken.
            ratings.addRating(Rating(actorName = "Company $tag", rating = 4.0, macroSector = tag, governorate = "Sousse", delegation = "Msaken"))
            ratings.addRating(Rating(actorName = "Company $tag", rating = 1.0, macroSector = tag, governorate = "Sousse", delegation = "Msaken Sud"))
            ratings.addRating(Rating(actorName = "Rival $tag", rating = 5.0, macroSector = tag))
            ratings.addRating(Rating(userId = uid, actorName = "Own $tag", rating = 3.0))
        }
        val state = ProfileViewModel(auth, ratings).state.value
        // Only the 4.0 rating matches the company, sector, governorate and delegation together.
        assertEquals(listOf(4.0), state.userRatings.map { it.rating })
        // Averages per actor, highest first: Rival at 5.0, then Company at (4.0 + 1.0) / 2 = 2.5
        // whatever the delegation; Own, which has no sector, is absent.
        assertEquals(listOf("Rival $tag" to 5.0, "Company $tag" to 2.5), state.topActors)
    }

    @Test
    fun submittedRatingKeepsItsFieldsAndEconomicOneTakesCurrentOverPotential() {
        val uid = signUp()
        SubmitRatingViewModel(ratings, auth).apply {
            updateStoreName("Stars $tag")
            updateGovernorate("Nabeul")
            updateDelegation("Hammamet")
            updateMacroSector("Retail")
            updateMesoSector("Kiosks")
            onSocietalPerformanceSelected("Social")
            onIndicatorCategorySelected("Health")
            onIndicatorTypeSelected("Hygiene")
            onRatingChange(4)
            onCommentChange("Clean")
            updateAmbience("Poor")
            // The later ambience choice replaces the earlier one rather than adding to it.
            updateAmbience("Good")
            submitRating()
        }
        SubmitRatingViewModel(ratings, auth).apply {
            updateStoreName("Economic $tag")
            onSocietalPerformanceSelected("Economic")
            onRatingChange(1)
            onCurrentValueChange("30")
            onPotentialValueChange("40")
            submitRating()
        }
        // Both of this user's ratings, keyed by store name; the tagged names keep the keys unique.
        val stored = runBlocking { ratings.getUserRatings(uid) }.associateBy { it.actorName }
        val stars = stored.getValue("Stars $tag")
        assertEquals(
            listOf("Nabeul", "Hammamet", "Retail", "Kiosks", "Social", "Health", "Hygiene", "Clean"),
            with(stars) { listOf(governorate, delegation, macroSector, mesoSector, societalPerformance, indicatorCategory, indicatorType, comment) }
        )
        assertEquals(4.0, stars.rating, 0.0)
        assertTrue(stars.ambience.good && !stars.ambience.poor)
        // 3.75 is 30 / 40 of 5, so the star rating of 1 chosen above is dropped.
        assertEquals(3.75, stored.getValue("Economic $tag").rating, 1e-9)
    }

    @Test
    fun indicatorChoicesUnlockInTurnAndClearTheChoicesBelow() {
        val form = SubmitRatingViewModel(ratings, auth)
        form.onSocietalPerformanceSelected("Social")
        assertEquals(listOf("Employment", "Community", "Health"), form.state.value.availableIndicatorCategories)
        form.onIndicatorCategorySelected("Health")
        form.onIndicatorTypeSelected("Hygiene")
        assertEquals(listOf("Hygiene", "Safety Standards"), form.state.value.availableIndicatorTypes)
        // Switching the performance empties both lower choices and the type list, since no
        // category is chosen any more.
        form.onSocietalPerformanceSelected("Environmental")
        with(form.state.value) {
            assertEquals(listOf("", ""), listOf(selectedIndicatorCategory, selectedIndicatorType))
            assertEquals(emptyList<String>(), availableIndicatorTypes)
        }
    }

    @Test
    fun eachExploreFilterNarrowsTheRatings() {
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        runBlocking {
            // Dated now, 40 days ago and 400 days ago, with place, sector and indicator differing
            // so that each filter leaves its own subset.
            listOf(
                Rating(actorName = "$tag a", governorate = "Kairouan", delegation = "Haffouz", macroSector = "Retail", mesoSector = "Kiosks",
                    indicatorCategory = "Waste", indicatorType = "Recycling", rating = 4.0, timestamp = now),
                Rating(actorName = "$tag b", governorate = "Kairouan", delegation = "Sbikha", macroSector = "Hospitality", mesoSector = "Hotels",
                    indicatorCategory = "Energy", indicatorType = "Renewable Energy", rating = 2.0, timestamp = now - 40 * day),
                Rating(actorName = "$tag c", governorate = "Kasserine", delegation = "Sbeitla", macroSector = "Retail", mesoSector = "Supermarkets",
                    indicatorCategory = "Waste", indicatorType = "Packaging Reduction", rating = 5.0, timestamp = now - 400 * day)
            ).forEach { ratings.addRating(it) }
        }
        // A new view model per case keeps filters from carrying over; only this test's actors
        // count, with the tag prefix removed.
        fun shownAfter(choose: ExploreDataViewModel.() -> Unit) = ExploreDataViewModel(ratings).apply(choose).state.value
            .filteredRatings.map { it.actorName }.filter { it.startsWith(tag) }.map { it.removePrefix("$tag ") }.sorted()

        assertEquals(listOf("a", "b", "c"), shownAfter { })
        assertEquals(listOf("a", "b"), shownAfter { onGovernorateSelected("Kairouan") })
        assertEquals(listOf("b"), shownAfter { onGovernorateSelected("Kairouan"); onDelegationSelected("Sbikha") })
        // Picking another governorate drops the Sbikha delegation: if it were kept, nothing in
        // Kasserine would match, yet c is shown.
        assertEquals(listOf("c"), shownAfter { onGovernorateSelected("Kairouan"); onDelegationSelected("Sbikha"); onGovernorateSelected("Kasserine") })
        assertEquals(listOf("a", "c"), shownAfter { onMacroSectorSelected("Retail") })
        assertEquals(listOf("c"), shownAfter { onMacroSectorSelected("Retail"); onMesoSectorSelected("Supermarkets") })
        assertEquals(listOf("a"), shownAfter { onIndicatorCategorySelected("Waste"); onIndicatorTypeSelected("Recycling") })
        // A month excludes b at 40 days; a year takes b but not c at 400 days.
        assertEquals(listOf("a"), shownAfter { onTimeRangeSelected(TimeRange.LAST_MONTH) })
        assertEquals(listOf("a", "b"), shownAfter { onTimeRangeSelected(TimeRange.LAST_YEAR) })
        // The range keeps 4.0 and 5.0 and drops 2.0, so its upper bound of 5 is inclusive.
        assertEquals(listOf("a", "c"), shownAfter { onRatingRangeChanged(3f..5f) })
    }

    @Test
    fun businessGovernorateOffersItsDelegationsAndClearsTheEarlierOne() {
        val form = BusinessInfoViewModel(ratings, auth)
        form.onGovernorateSelected("Nabeul")
        form.onDelegationSelected("Hammamet")
        form.onGovernorateSelected("Sousse")
        assertEquals(listOf("Sousse Médina", "Hammam Sousse", "Msaken"), form.state.value.availableDelegations)
        // The delegation chosen under Nabeul is cleared rather than kept under Sousse.
        assertEquals("", form.state.value.selectedDelegation)
    }
}
