/*
 * Draws a five-star picker whose look comes only from the rating passed in, which the caller must
 * store and pass back for a tap to show.
 */
package com.example.slurp_v0.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Five stars; tapping the n-th star sets the rating to n.
 */
@Composable
fun RatingBar(rating: Int, onRatingChange: (Int) -> Unit) {
    Row {
        for (star in 1..5) {
            IconButton(onClick = { onRatingChange(star) }) {
                // A star is filled when its number is at most the rating: 3 fills stars 1 to 3 and
                // outlines 4 and 5, and 0 outlines all of them.
                Icon(
                    imageVector = if (star <= rating) Icons.Filled.Star else Icons.Outlined.StarOutline,
                    contentDescription = "$star stars",
                    tint = if (star <= rating) Color(0xFFFFB300) else MaterialTheme.colorScheme.outline
                )
            }
        }
    }
}
