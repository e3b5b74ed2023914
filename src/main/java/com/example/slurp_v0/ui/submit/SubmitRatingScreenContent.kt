/*
 * Renders the rating submission form as a stateless composable that reads every field from the
 * SubmitRatingState snapshot and passes every edit to a SubmitRatingViewModel method reference.
 * The view model alone changes the state, and recomposition then redraws the form. The selectors
 * form a chain in which each is enabled only once the one above holds a non-empty choice. The
 * chosen societal performance decides whether numeric fields or a rating bar appear.
 */
package com.example.slurp_v0.ui.submit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.slurp_v0.ui.components.RatingBar
import com.example.slurp_v0.ui.components.SelectorField

@Composable
fun SubmitRatingScreenContent(model: SubmitRatingViewModel, state: State<SubmitRatingState>) {
    // The 16 dp spacing goes between each direct child, so each branch below wraps its parts in an
    // inner Column to count as one item.
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SelectorField(
            "Societal Performance", 
            state.value.selectedSocietalPerformance, 
            state.value.availableSocietalPerformances, 
            model::onSocietalPerformanceSelected
        )

        // Stays disabled while the societal performance is an empty string, which the code treats
        // as no selection.
        SelectorField(
            "Indicator Category",
            state.value.selectedIndicatorCategory,
            state.value.availableIndicatorCategories,
            model::onIndicatorCategorySelected,
            enabled = state.value.selectedSocietalPerformance.isNotEmpty()
        )

        // Enabled only by a non-empty category, so a type can be picked only after both selectors
        // above are filled.
        SelectorField(
            "Indicator Type",
            state.value.selectedIndicatorType,
            state.value.availableIndicatorTypes,
            model::onIndicatorTypeSelected,
            enabled = state.value.selectedIndicatorCategory.isNotEmpty()
        )

        // Economic indicators take numeric values instead of a rating
        if (state.value.selectedSocietalPerformance == "Economic") {
            // The match is exact and case-sensitive: "Economic" shows these fields, while
            // "economic" or an empty selection falls through to the rating bar.
            Column {
                // The Number keyboard is only an input hint; the text still arrives as a String
                // and is stored that way in state.
                OutlinedTextField(
                    value = state.value.currentValue,
                    onValueChange = model::onCurrentValueChange,
                    label = { Text("Current Value") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = state.value.potentialValue,
                    onValueChange = model::onPotentialValueChange,
                    label = { Text("Potential Value") },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
            }
        } else {
            Column {
                Text(
                    text = "Rating",
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                // The bar shows only the rating held in state, so a tap appears only after
                // onRatingChange has updated it.
                RatingBar(
                    rating = state.value.rating,
                    onRatingChange = model::onRatingChange
                )
            }
        }

        // Shown in both branches; with minLines 3 it starts three lines tall even when empty.
        OutlinedTextField(
            value = state.value.comment,
            onValueChange = model::onCommentChange,
            label = { Text("Comment") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3
        )
    }
}
