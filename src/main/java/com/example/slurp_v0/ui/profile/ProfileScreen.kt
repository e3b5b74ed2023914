/*
 * Renders the profile screen from a view model's state flow, showing a loading spinner, an error
 * with a retry button, or a scrolling profile. ProfileScreen collects the state and passes it to
 * ProfileContent. ProfileContent picks a business or personal layout from the account type and
 * stacks cards built on the shared ProfileCard frame. Business accounts get totals, a rank taken
 * from the sector's top actors, badges, and one radar chart per societal performance, each axis
 * scored by averaging the account's ratings. RadarChart draws rings, axes and the score polygon on
 * a Canvas, then overlays text labels at fixed fractional positions or at points computed around
 * the chart. Refresh, retry and logout all call the view model; logout also calls the caller's
 * callback.
 */
package com.example.slurp_v0.ui.profile

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.slurp_v0.SlurpApplication
import com.example.slurp_v0.data.indicatorCategoriesByPerformance
import com.example.slurp_v0.data.model.Rating
import com.example.slurp_v0.data.model.UserProfile
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.cos
import kotlin.math.sin

/**
 * The default view model comes from the application container. Kotlin evaluates the default
 * expression on every call that omits the argument, so whether recompositions share one instance
 * depends on what the container returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(
    onLogout: () -> Unit = {},
    viewModel: ProfileViewModel = SlurpApplication.getInstance().container.provideProfileViewModel()
) {
    // The delegated read takes the flow's current value and recomposes this function whenever the
    // state changes.
    val state by viewModel.state.collectAsState()

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("Profile") },
                actions = {
                    ProfileAppBarActions(viewModel, onLogout)
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // The branches are checked in order, so loading hides any error or profile, and an
            // error hides a profile. When no branch holds, the box stays empty.
            when {
                state.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center)
                    )
                }
                state.error != null -> {
                    Column(
                        modifier = Modifier.align(Alignment.Center).padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The !! relies on the branch condition above, which has just checked
                        // error against null.
                        Text(
                            text = state.error!!,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.error,
                            textAlign = TextAlign.Center
                        )
                        // Retry makes the same refresh call as the app bar's refresh button.
                        Button(
                            onClick = retryAction(viewModel)
                        ) {
                            Text("Retry")
                        }
                    }
                }
                state.userProfile != null -> {
                    ProfileContent(state)
                }
            }
        }
    }
}

@Composable
private fun ProfileContent(
    state: ProfileState
) {
    val profile = state.userProfile
    // This is true only for a non-null profile whose account type equals this exact string. Any
    // other value, including null, takes the personal layout.
    val isBusiness = profile?.accountType == "BUSINESS_USER"

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The order of the items sets the on-screen order of the cards. Business accounts never
        // show the list of individual ratings.
        if (isBusiness) {
            item { BusinessHeaderItem(profile) }
            item { BusinessDetailsItem(profile, isBusiness, state) }
            item { BusinessSummaryItem(state) }
            item { BusinessBadgesItem(state) }
        } else {
            item { PersonalHeaderItem(profile) }
            item { PersonalSummaryItem(state) }
            item { PersonalDetailsItem(profile) }
            if (state.userRatings.isNotEmpty()) {
                item {
                    Text(
                        text = "Your Ratings",
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // Ratings are shown newest first. sortedByDescending returns a new list and is
                // stable, so equal timestamps keep their incoming order.
                val ratings = state.userRatings.sortedByDescending { it.timestamp }
                // Each rating becomes its own lazy item, so only visible cards are composed.
                items(ratings) { rating ->
                    RatingItem(rating)
                }
            } else {
                item { Text("No ratings yet") }
            }
        }
    }
}

@Composable
private fun ProfileAppBarActions(viewModel: ProfileViewModel, onLogout: () -> Unit) {
    IconButton(onClick = { viewModel.refresh() }) {
        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
    }
    // signOut runs before the caller's callback, so the view model acts before any navigation the
    // caller performs.
    IconButton(onClick = {
        viewModel.signOut()
        onLogout()
    }) {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Logout")
    }
}

/**
 * Wraps refresh in a lambda so it can serve as an onClick handler.
 */
private fun retryAction(viewModel: ProfileViewModel): () -> Unit = { viewModel.refresh() }

/**
 * A new formatter is built on each call in the device's default locale, so month names follow that
 * locale. The Long is read as milliseconds since the epoch.
 */
private fun formatDate(time: Long): String = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(time)

@Composable
private fun PersonalHeaderItem(profile: UserProfile?) {
    ProfileCard(title = "Welcome", icon = Icons.Default.Person) {
        // A null profile or email shows as an empty line.
        Text(text = profile?.email.orEmpty(), style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun PersonalSummaryItem(state: ProfileState) {
    ProfileCard(title = "Summary", icon = Icons.Default.Star) {
        Text("Ratings: ${state.userRatings.size}")
        // The count comes from the loaded ratings list, but the average comes from the profile, so
        // neither is derived from the other. A null average prints as 0.00.
        Text("Average rating: %.2f/5".format(state.userProfile?.averageRating ?: 0.0))
    }
}

@Composable
private fun PersonalDetailsItem(profile: UserProfile?) {
    ProfileCard(title = "Details", icon = Icons.Default.Info) {
        Text("Account type: Personal")
        Text("Email: ${profile?.email.orEmpty()}")
        // A null or non-positive timestamp drops the line entirely instead of formatting the epoch
        // start.
        profile?.createdAt?.takeIf { it > 0L }?.let { Text("Member since: ${formatDate(it)}") }
        profile?.lastActive?.takeIf { it > 0L }?.let { Text("Last active: ${formatDate(it)}") }
    }
}

@Composable
private fun BusinessHeaderItem(profile: UserProfile) {
    ProfileCard(title = profile.companyName, icon = Icons.Default.Business) {
        Text(text = profile.email, style = MaterialTheme.typography.bodyLarge)
    }
}

@Composable
private fun BusinessDetailsItem(profile: UserProfile, isBusiness: Boolean, state: ProfileState) {
    ProfileCard(title = "Business Details", icon = Icons.Default.Info) {
        Text("Account type: ${if (isBusiness) "Business" else "Personal"}")
        Text("Sector: ${profile.macroSector} - ${profile.mesoSector}")
        Text("Location: ${profile.governorate}, ${profile.delegation}")
        // topActors holds (name, average) pairs, and this code treats their order as the ranking.
        // rank is the index of the first pair whose name equals the company name, or -1 when there
        // is none. For example, index 2 in a list of five shows "Rank in sector: 3 of 5".
        val rank = state.topActors.indexOfFirst { it.first == profile.companyName }
        Text(if (rank >= 0) "Rank in sector: ${rank + 1} of ${state.topActors.size}" else "Not yet ranked in its sector")
        // Lists at most the first three actors with one-based numbers. Averages print with two
        // decimals, so 4.256 shows as 4.26.
        state.topActors.take(3).forEachIndexed { index, (actorName, average) ->
            Text("${index + 1}. $actorName %.2f/5".format(average), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Totals, then one radar chart per societal performance: each axis is one of its indicator
 * categories, scored by the average rating of the company's ratings in that category.
 */
@Composable
private fun BusinessSummaryItem(state: ProfileState) {
    ProfileCard(title = "Ratings Summary", icon = Icons.Default.BarChart) {
        Text("Total ratings: ${state.userRatings.size}")
        Text("Average rating: %.2f/5".format(state.userProfile?.averageRating ?: 0.0))
        // Each entry gives a heading and a chart. A category's score averages the ratings that
        // match both the performance and the category. When nothing matches, average() returns
        // NaN, which becomes 0.0. So a category with ratings 4 and 5 scores 4.5, and one with no
        // ratings scores 0.
        indicatorCategoriesByPerformance.forEach { (performance, categories) ->
            val scores = categories.map { category ->
                state.userRatings
                    .filter { it.societalPerformance == performance && it.indicatorCategory == category }
                    .map { it.rating }
                    .average()
                    .takeUnless { it.isNaN() } ?: 0.0
            }
            Text(text = performance, fontWeight = FontWeight.Bold)
            // Labels and scores both come from the same categories list, so they line up index by
            // index. A performance missing from the position map gets an empty list and automatic
            // label placement. The 180 dp size must match the fixed 180 factor RadarChart uses for
            // label offsets.
            RadarChart(
                scores = scores,
                labels = categories,
                modifier = Modifier.size(180.dp),
                labelPositions = performanceTypeLabelPositions[performance].orEmpty()
            )
        }
    }
}

@Composable
private fun BusinessBadgesItem(state: ProfileState) {
    // Badge thresholds use the count of loaded ratings and the average stored on the profile.
    val total = state.userRatings.size
    val average = state.userProfile?.averageRating ?: 0.0
    ProfileCard(title = "Badges", icon = Icons.Default.EmojiEvents) {
        BadgeItem("First Rating", "Received a first rating", total >= 1)
        BadgeItem("Popular", "Received 10 ratings", total >= 10)
        // This badge needs a nonempty ratings list and an average of at least 4.0, so an average
        // of exactly 4.0 qualifies.
        BadgeItem("Top Rated", "An average of 4 or more", total > 0 && average >= 4.0)
        // This badge is earned when the first topActors entry's name equals the company name, that
        // is, when this company heads the list.
        BadgeItem(
            "Sector Leader",
            "The best average in its sector",
            state.topActors.firstOrNull()?.first == state.userProfile?.companyName
        )
    }
}

/**
 * The shared card frame is full width, with a title row and the caller's content below, all spaced
 * 8 dp apart.
 */
@Composable
private fun ProfileCard(
    title: String,
    icon: ImageVector,
    content: @Composable () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth()
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The icon is decorative. Its null content description leaves the title text as
                // what screen readers announce.
                Icon(imageVector = icon, contentDescription = null)
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // content runs inside the Column, so each element it emits becomes its own row.
            content()
        }
    }
}

@Composable
private fun BadgeItem(
    name: String,
    description: String,
    isEarned: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = name, style = MaterialTheme.typography.bodyLarge)
            Text(text = description, style = MaterialTheme.typography.bodySmall)
        }
        // An unearned badge shows no trailing icon, not a different one.
        if (isEarned) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = "Earned",
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/**
 * Internal visibility lets other screens in the module reuse this card.
 */
@Composable
internal fun RatingItem(
    rating: Rating
) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // The weight gives the name the leftover width and cuts it to one line, so the
                // score on the right stays visible.
                Text(
                    text = rating.actorName,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "%.2f/5".format(rating.rating),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            Text(text = "${rating.macroSector} - ${rating.mesoSector}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
            Text(text = "${rating.governorate}, ${rating.delegation}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)

            // Optional fields are skipped when empty. The comment is also skipped when it holds
            // only whitespace, and it shows at most two lines.
            if (rating.societalPerformance.isNotEmpty()) {
                Text(
                    text = "Performance: ${rating.societalPerformance}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (rating.indicatorCategory.isNotEmpty()) {
                Text(
                    text = "Indicator: ${rating.indicatorCategory}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (rating.comment.isNotBlank()) {
                Text(
                    text = rating.comment,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // This uses the same pattern as formatDate but skips its positive check, so a zero
            // timestamp still prints a date.
            Text(
                text = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                    .format(rating.timestamp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Simple radar (spider) chart.
 *
 * @param scores Values to plot (one per axis)
 * @param labels Axis labels
 * @param modifier Modifier for the chart container
 * @param maxScore Maximum value for the scale (default 5.0)
 * @param labelPositions Label positions as fractions of 180.dp; placed around the chart when empty
 */
@Composable
private fun RadarChart(
    scores: List<Double>,
    labels: List<String>,
    modifier: Modifier = Modifier,
    maxScore: Double = 5.0,
    labelPositions: List<LabelPosition> = emptyList()
) {
    // n comes from scores, so labels must have at least n entries, or labels[idx] below throws.
    val n = scores.size
    // The first axis points straight up. Later axes step by 360/n degrees and run counterclockwise
    // on screen, because y is subtracted below. For n = 3 the angles are 90, 210 and 330 degrees,
    // which place the axes at top, lower left and lower right.
    val angles = (0 until n).map { idx ->
        Math.toRadians(90.0 + idx * 360.0 / n)
    }
    // Each score is scaled to 0..1 against maxScore, and values outside that range are clamped.
    // With the default 5.0, a score of 4.5 becomes 0.9.
    val normalized = scores.map { (it / maxScore).coerceIn(0.0, 1.0) }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // A fifth of the half-size is left as margin, so in a 180 dp square the outer ring has
            // a radius of 72 dp.
            val radius = (size.minDimension / 2f) * 0.8f
            val center = Offset(size.width / 2f, size.height / 2f)

            // Draw grid rings
            for (i in 1..5) {
                // Five rings sit at 20% steps, so with maxScore 5 each ring marks one rating
                // point. The rings are polygons drawn over the same angles as the data.
                val r = radius * i / 5
                val gridPath = Path().apply {
                    // The path moves to the first vertex and joins the rest with lines, and
                    // close() adds the edge back to the start.
                    for ((idx, θ) in angles.withIndex()) {
                        val x = center.x + cos(θ).toFloat() * r
                        val y = center.y - sin(θ).toFloat() * r
                        if (idx == 0) moveTo(x, y) else lineTo(x, y)
                    }
                    close()
                }
                drawPath(gridPath, Color.LightGray, style = Stroke(width = 1f))
            }

            // Draw axes
            for (θ in angles) {
                val x = center.x + cos(θ).toFloat() * radius
                val y = center.y - sin(θ).toFloat() * radius
                drawLine(Color.Gray, center, Offset(x, y), strokeWidth = 2f)
            }

            // Plot data
            val dataPath = Path().apply {
                // A score of 0 puts its vertex at the center, so categories without ratings pull
                // the polygon inward.
                for ((idx, norm) in normalized.withIndex()) {
                    val r = radius * norm.toFloat()
                    val θ = angles[idx]
                    val x = center.x + cos(θ).toFloat() * r
                    val y = center.y - sin(θ).toFloat() * r
                    if (idx == 0) moveTo(x, y) else lineTo(x, y)
                }
                close()
            }
            // The same path is filled translucent first, then outlined opaque on top.
            drawPath(dataPath, Color(0xFF1976D2).copy(alpha = 0.4f))
            drawPath(dataPath, Color(0xFF1976D2), style = Stroke(width = 3f))
        }

        // Labels are Compose Text laid over the Canvas, not drawn in it, and are positioned by dp
        // offsets from the top-left corner.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            for (idx in 0 until n) {
                // A supplied position is used for each index it covers. Indices beyond the list
                // fall back to computed positions.
                val pos = if (labelPositions.isNotEmpty() && idx < labelPositions.size) {
                    labelPositions[idx]
                } else {
                    // fallback: auto-place labels if positions not provided
                    val angle = angles[idx]
                    val labelScale = 1.18f
                    // The fallback puts the label's top-left corner on a circle of radius 0.4 ×
                    // 1.18 = 0.472 of the chart, centred on its middle. For the first axis that
                    // gives (0.5, 0.028), an offset of 90 dp by about 5 dp.
                    val x = 0.5f + 0.4f * labelScale * cos(angle).toFloat()
                    val y = 0.5f - 0.4f * labelScale * sin(angle).toFloat()
                    LabelPosition(x, y)
                }
                val label = labels[idx]

                // Offsets multiply by a fixed 180 dp, not the measured size, so labels land where
                // the fractions say only if the chart is 180 dp square. Text is single-line and
                // unwrapped, so it can run past the box edge.
                Text(
                    text = label,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(
                            x = (pos.x * 180).dp,
                            y = (pos.y * 180).dp
                        ),
                    maxLines = 1,
                    softWrap = false,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * A label's top-left corner, as fractions of the chart's 180 dp.
 */
data class LabelPosition(val x: Float, val y: Float)

/**
 * Keys must equal the performance names exactly. Each list is read by index in the order of that
 * performance's categories, placing labels at top, lower left and lower right, which suits a chart
 * with three axes.
 */
private val performanceTypeLabelPositions: Map<String, List<LabelPosition>> = mapOf(
    "Economic" to listOf(
        LabelPosition(0.20f, 0.00f),
        LabelPosition(0.00f, 0.70f),
        LabelPosition(0.70f, 0.70f)
    ),
    "Social"    to listOf(
        LabelPosition(0.40f, 0.00f),
        LabelPosition(0.00f, 0.70f),
        LabelPosition(0.85f, 0.70f)
    ),
    "Environmental" to listOf(
        LabelPosition(0.25f, 0.00f),
        LabelPosition(0.00f, 0.70f),
        LabelPosition(0.85f, 0.70f)
    )
)
