/*
 * Runs Robolectric UI tests that drive MainActivity through a Compose rule, covering sign-up and
 * sign-in, rating submission, business profiles and explore filters. One rule signs out first, so
 * every test starts from the sign-in screen. A random tag goes into each email and actor name, so
 * records left by other tests never match. The helpers collect screen texts in tree order, find
 * tabs by role, sign up and pick options from selectors.
 */
package com.example.slurp_v0

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.model.Rating
import com.example.slurp_v0.ui.submit.SubmitRatingViewModel
import com.github.mikephil.charting.charts.LineChart
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.UUID

// A tall screen, so that the lists compose every item.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class MainActivityTest {
    /**
     * Order 0 runs before order 1, so the sign-out happens before the activity is created.
     */
    @get:Rule(order = 0)
    val signedOut = object : ExternalResource() {
        override fun before() = AuthRepository().signOut()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The first eight characters of a fresh UUID, new for each test instance.
     */
    private val tag = UUID.randomUUID().toString().take(8)

    /**
     * Walks the unmerged tree depth first, taking a node's own texts before its children's. List
     * positions therefore follow the order on screen, which the newest-first check compares.
     */
    private fun texts(node: SemanticsNode = rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()): List<String> =
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } + node.children.flatMap { texts(it) }

    /**
     * Requiring the Tab role keeps this from matching other nodes with the same text, such as the
     * Explore top-bar title.
     */
    private fun tab(label: String) = rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

    /**
     * The default password is the one later sign-ins reuse.
     */
    private fun signUp(email: String = "$tag@example.com", password: String = "secret1") {
        rule.onNodeWithText("Email").performTextInput(email)
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Create account").performClick()
    }

    /**
     * Opens the selector by its label, then clicks the option. The option text must be unique
     * while the menu is open.
     */
    private fun choose(label: String, option: String) {
        rule.onNodeWithText(label).performClick()
        rule.onNodeWithText(option).performClick()
    }

    /** The README's start command runs this test: it prints the texts of the first screen. */
    @Test
    fun startsOnSignInScreen() {
        println(texts().joinToString("\n"))
        rule.onNodeWithText("Sign in").assertExists()
        rule.onNodeWithText("Create account").assertExists()
    }

    @Test
    fun createAccountLogoutAndSignInAgain() {
        signUp()
        tab("Explore").assertExists()
        tab("Profile").performClick()
        rule.onNodeWithContentDescription("Logout").performClick()
        rule.onNodeWithText("Email").performTextInput("$tag@example.com")
        rule.onNodeWithText("Password").performTextInput("wrong-password")
        rule.onNodeWithText("Sign in").performClick()
        rule.onNodeWithText("The password is invalid", substring = true).assertExists()
        rule.onNodeWithText("Password").performTextReplacement("secret1")
        rule.onNodeWithText("Sign in").performClick()
        tab("Business").assertExists()
    }

    @Test
    fun submittedRatingShowsOnProfileNewestFirstAndInExplore() {
        signUp()
        tab("Submit").performClick()
        // Fetches the view model from the activity's store. The test relies on the Submit screen
        // using that same instance.
        val form = ViewModelProvider(rule.activity)[SubmitRatingViewModel::class.java]
        // The setters run on the UI thread once Compose is idle, so the screen sees the new state
        // before the next assertion.
        rule.runOnIdle {
            form.updateExcellentLowFat(true)
            form.updatePricePerHundredGrams("2.5")
            form.updateAmbience("Good")
            form.updateDrinkDescription("Iced mint tea")
            form.updateStoreName("Newer $tag")
            form.updateFromTime("08:00")
            form.updateToTime("20:00")
            form.updateCategory("Matcha")
            form.onSocietalPerformanceSelected("Social")
            form.onRatingChange(4)
        }
        val addRating = rule.onNodeWithText("Add Rating")
        // Scrolls first, because a lazy list only composes the items near the viewport.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Add Rating"))
        // With one nutrition box ticked but no accessibility box, the button is still disabled.
        addRating.assertIsNotEnabled()
        rule.runOnIdle { form.updateExcellentFullAccess(true) }
        addRating.assertIsEnabled()
        // Signed out, submission fails inside the view model, so no success dialog appears.
        AuthRepository().signOut()
        addRating.performClick()
        rule.onNodeWithText("Success!").assertDoesNotExist()
        // Signs back in through the repository, so the same button can be pressed again.
        runBlocking { AuthRepository().signIn("$tag@example.com", "secret1") }
        addRating.performClick()
        rule.onNodeWithText("Success!").assertExists()
        rule.onNodeWithText("OK").performClick()

        val user = AuthRepository().getCurrentUser()!!
        // Adds an older 2.0 rating stamped 1. With the 4 stars just submitted, the average is (4 +
        // 2) / 2 = 3.00.
        runBlocking { RatingRepository().addRating(Rating(userId = user.uid, actorName = "Older $tag", rating = 2.0, timestamp = 1L)) }
        tab("Profile").performClick()
        rule.onNodeWithText("Average rating: 3.00/5").assertExists()
        val shown = texts()
        // A missing "Newer" gives -1, which is outside the range, so the check also proves it
        // exists.
        assertTrue(shown.indexOf("Newer $tag") in 0 until shown.indexOf("Older $tag"))

        tab("Explore").performClick()
        // performScrollToNode fails when no node matches, so this line asserts the rating is
        // listed.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Newer $tag"))
    }

    @Test
    fun savedBusinessInfoTurnsProfileIntoBusinessLayout() {
        signUp()
        tab("Business").performClick()
        rule.onNodeWithText("Company name").performTextInput("Cafe $tag")
        // Each child selector is chosen after its parent.
        choose("Macro Sector", "Food & Beverage")
        choose("Meso Sector", "Cafés")
        choose("Governorate", "Monastir")
        choose("Delegation", "Moknine")
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Business info saved").assertExists()

        val user = AuthRepository().getCurrentUser()!!
        val profile = runBlocking { RatingRepository().getUserProfile(user.uid) }!!
        assertEquals(listOf("BUSINESS_USER", "Cafe $tag", "Food & Beverage", "Cafés", "Monastir", "Moknine"),
            listOf(profile.accountType, profile.companyName, profile.macroSector, profile.mesoSector, profile.governorate, profile.delegation))
        runBlocking {
            // The rating names the company and its location, and no userId is set. It becomes the
            // business's only rating.
            RatingRepository().addRating(Rating(actorName = "Cafe $tag", rating = 4.0, macroSector = "Food & Beverage",
                governorate = "Monastir", delegation = "Moknine", societalPerformance = "Social", indicatorCategory = "Health"))
        }
        tab("Profile").performClick()
        rule.onNodeWithText("Business Details").assertExists()
        rule.onNodeWithText("Total ratings: 1").assertExists()
        rule.onNodeWithText("Rank in sector", substring = true).assertExists()
        rule.onNodeWithText("First Rating").assertExists()
    }

    /**
     * Searches the view hierarchy depth first and returns the first LineChart found, or null.
     */
    private fun lineChart(view: View = rule.activity.window.decorView): LineChart? =
        view as? LineChart ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { lineChart(group.getChildAt(it)) }
        }

    @Test
    fun exploreFiltersNarrowTheListAndChartHasALinePerDelegation() {
        signUp()
        runBlocking {
            listOf(
                Rating(actorName = "North $tag", rating = 4.0, macroSector = "Food & Beverage", governorate = "Tozeur", delegation = "Tozeur"),
                Rating(actorName = "North $tag", rating = 3.0, macroSector = "Food & Beverage", governorate = "Tozeur", delegation = "Tozeur"),
                Rating(actorName = "South $tag", rating = 2.0, macroSector = "Retail", governorate = "Tozeur", delegation = "Nefta")
            ).forEach { RatingRepository().addRating(it) }
        }
        // Ratings written straight to the repository only reach the list after a refresh.
        rule.onNodeWithContentDescription("Refresh").performClick()
        rule.onNodeWithContentDescription("Filters").performClick()
        choose("Governorate", "Tozeur")
        rule.onAllNodesWithText("North $tag").assertCountEquals(2)
        // Maps each line's label, a delegation, to its y values in x order.
        val lines = lineChart()!!.data!!.dataSets.associate { set -> set.label to set.values.map { it.y } }
        // Tozeur's ratings of 4.0 and 3.0 average 3.5 at the first sector. Nefta's 2.0 sits at the
        // second, and the rest are 0. This assumes three macro-sector keys, with Food & Beverage
        // first and Retail second.
        assertEquals(mapOf("Tozeur" to listOf(3.5f, 0f, 0f), "Nefta" to listOf(0f, 2f, 0f)), lines)
        // The top byte of each color int is its alpha, so every line must be drawn fully opaque.
        assertTrue(lineChart()!!.data!!.dataSets.all { it.color ushr 24 == 0xFF })

        // Narrowing to Nefta leaves only the South rating.
        choose("Delegation", "Nefta")
        rule.onAllNodesWithText("North $tag").assertCountEquals(0)
        rule.onNodeWithText("South $tag").assertExists()
        // Toggling the filters off removes the whole section, the Delegation selector included.
        rule.onNodeWithContentDescription("Filters").performClick()
        rule.onNodeWithText("Delegation").assertDoesNotExist()
    }
}
