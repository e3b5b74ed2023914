/*
 * Renders one scrolling form for rating a drink and its store, and sends every edit to
 * SubmitRatingViewModel. The screen collects the view model's state flow and reads each field from
 * that snapshot. Each change calls the matching update method, so the view model holds the form
 * values and the composables keep only dialog flags and dropdown expansion. SectionCard gives each
 * group the same titled, tinted box, and Dropdown is a read-only exposed menu used for volume. The
 * submit button checks that the required sections are filled and then calls submitRating, whose
 * callback shows a success dialog. The cancel button asks for confirmation before handing control
 * back through onSubmissionComplete.
 */
package com.example.slurp_v0.ui.submit

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.slurp_v0.ui.components.SelectorField

/**
 * Lays out a titled group inside one Column, with children stacked top to bottom and aligned to
 * the start: the title in titleMedium with 16dp below it, then the caller's content. Every section
 * of the rating form is wrapped in it, so a change to the look here changes all of them.
 */
@Composable
fun SectionCard(
    title: String,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // Modifier order matters here. background comes before padding, so the tinted rounded box
    // spans the whole width, including the 16dp inset, and the padding only pushes the children
    // inward. With padding first, a 16dp untinted margin would surround the box. The tint is
    // surfaceVariant at 70% opacity.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        // The content lambda runs inside this Column, so its children stack below the title unless
        // the caller wraps them in its own Row.
        content()
    }
}

/**
 * Builds the whole form. onSubmissionComplete is called both after a successful submit and when
 * the user confirms a cancel. viewModel defaults to the instance that viewModel() returns for the
 * current ViewModelStoreOwner. With the default empty callback, neither path leaves the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SubmitRatingScreen(
    onSubmissionComplete: () -> Unit = {},
    viewModel: SubmitRatingViewModel = viewModel()
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new emission recomposes the code that reads it. The fields, enable flags and loading spinner
    // below all read from this snapshot rather than from copies of their own.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Flag for the success dialog. It is remembered at screen level, not inside a lazy item, so it
    // survives the submit button scrolling out of view. Only the submitRating success callback
    // sets it; OK or dismissal clears it.
    var showDialog by remember { mutableStateOf(false) }

    // The height of the topBar slot arrives through paddingValues, and the LazyColumn applies it
    // so the first card is not drawn under the app bar.
    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text("Submit a Rating") }) }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Nutritional Info Section
            item {
                // Each checkbox in this card passes its new checked value straight to its own
                // update method. In this UI, any mix of boxes across Excellent, Good, Average and
                // Poor can therefore be on at once, and any rule that only one may be picked would
                // have to come from the view model.
                SectionCard("Nutritional Information") {
                    // Excellent
                    Column {
                        Text("Excellent:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.nutritionalInformation.excellentLowFat,
                                onCheckedChange = { viewModel.updateExcellentLowFat(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            // The 8dp end padding separates this label from the next checkbox in
                            // the same row; the last label in a row has none.
                            Text("Low Fat", modifier = Modifier.padding(end = 8.dp))
                            Checkbox(
                                checked = state.nutritionalInformation.excellentHighProtein,
                                onCheckedChange = { viewModel.updateExcellentHighProtein(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("High Protein")
                        }
                    }
                    // Fixed 8dp gaps sit between the rating levels. The Average column uses bottom
                    // padding instead of a Spacer to leave the same gap before Poor.
                    Spacer(Modifier.height(8.dp))

                    // Good
                    Column {
                        Text("Good:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.nutritionalInformation.goodMediumProtein,
                                onCheckedChange = { viewModel.updateGoodMediumProtein(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Medium Protein")
                        }
                    }
                    Spacer(Modifier.height(8.dp))

                    // Average
                    Column(modifier = Modifier.padding(bottom = 8.dp)) {
                        Text("Average:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.nutritionalInformation.averageBalanced,
                                onCheckedChange = { viewModel.updateAverageBalanced(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Balanced")
                        }
                    }

                    // Poor
                    Column {
                        // Poor has two options, High and Low, followed by an Other row that pairs
                        // a checkbox with a free-text comment.
                        Text("Poor:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.nutritionalInformation.poorHigh,
                                onCheckedChange = { viewModel.updatePoorHigh(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("High", modifier = Modifier.padding(end = 8.dp))
                            Checkbox(
                                checked = state.nutritionalInformation.poorLow,
                                onCheckedChange = { viewModel.updatePoorLow(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Low")
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "Other:",
                                style = MaterialTheme.typography.labelLarge,
                                modifier = Modifier.padding(end = 8.dp)
                            )
                            Row(
                                modifier = Modifier.padding(horizontal = 8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Unchecking Other also clears the free-text comment in the same
                                // callback, so no comment is kept once the option is off.
                                // updateOther runs first and updateOtherComment("") second, so
                                // checking the box again starts from an empty field.
                                Checkbox(
                                    checked = state.nutritionalInformation.other,
                                    onCheckedChange = { checked ->
                                        viewModel.updateOther(checked)
                                        if (!checked) viewModel.updateOtherComment("")
                                    },
                                    colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                                )
                                // The comment field is disabled whenever Other is unchecked, so
                                // text can be typed only while the box is on. weight(1f) gives it
                                // the rest of the row after the checkbox.
                                OutlinedTextField(
                                    value = state.nutritionalInformation.otherComment,
                                    onValueChange = { viewModel.updateOtherComment(it) },
                                    modifier = Modifier.weight(1f),
                                    placeholder = { Text("Other") },
                                    singleLine = true,
                                    enabled = state.nutritionalInformation.other
                                )
                            }
                        }
                    }
                }
            }

            // Pricing Section
            item {
                SectionCard("Pricing Information") {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The label has weight 1 and the field weight 2, so the row's width is
                        // split one third to two thirds. On a 300dp row, that is 100dp for the
                        // label and 200dp for the field.
                        Text(
                            "Price per 100g: $",
                            style = MaterialTheme.typography.labelLarge,
                            modifier = Modifier.weight(1f)
                        )
                        // KeyboardType.Number only picks the soft keyboard; it does not filter
                        // characters. The raw string, including any non-digit text that is typed
                        // or pasted, goes to updatePricePerHundredGrams. The submit button needs
                        // it to be non-blank.
                        OutlinedTextField(
                            value = state.pricePerHundredGrams,
                            onValueChange = { viewModel.updatePricePerHundredGrams(it) },
                            modifier = Modifier.weight(2f),
                            singleLine = true,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Next
                            )
                        )
                    }
                }
            }

            // Accessibility Section
            item {
                // Uses the same layout as the nutrition card, with one checkbox per level. Each
                // box forwards its own checked value, so several accessibility levels can be
                // ticked at the same time here.
                SectionCard("Accessibility Rating") {
                    Column {
                        Text("Excellent:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.levelOfAccessibility.excellentFullAccess,
                                onCheckedChange = { viewModel.updateExcellentFullAccess(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Full Access")
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Column {
                        Text("Good:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.levelOfAccessibility.goodLargeAreas,
                                onCheckedChange = { viewModel.updateGoodLargeAreas(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Large Access Areas")
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Column {
                        Text("Average:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.levelOfAccessibility.averageAid,
                                onCheckedChange = { viewModel.updateAverageAid(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("With Aid")
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    Column {
                        Text("Poor:", style = MaterialTheme.typography.labelLarge)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(
                                checked = state.levelOfAccessibility.poorLimited,
                                onCheckedChange = { viewModel.updatePoorLimited(it) },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Limited")
                        }
                    }
                }
            }

            // Ambience Section
            item {
                // Unlike the other cards, these four boxes ignore the checked value Checkbox
                // reports and send only their label to updateAmbience. updateAmbience therefore
                // decides whether tapping a ticked box clears it or keeps it. The label string is
                // all that is passed, so renaming one here changes what updateAmbience receives.
                SectionCard("Ambience Rating") {
                    Column {
                        // The boxes sit in two rows of two: Awful and Poor on the first, Good and
                        // Excellent on the second. These Rows set no vertical alignment, so they
                        // use Row's default top alignment, unlike the centred rows in the other
                        // cards.
                        Row {
                            Checkbox(
                                checked = state.ambience.awful,
                                onCheckedChange = { viewModel.updateAmbience("Awful") },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Awful", modifier = Modifier.padding(end = 8.dp))
                            Checkbox(
                                checked = state.ambience.poor,
                                onCheckedChange = { viewModel.updateAmbience("Poor") },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Poor")
                        }
                        Row {
                            Checkbox(
                                checked = state.ambience.good,
                                onCheckedChange = { viewModel.updateAmbience("Good") },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Good", modifier = Modifier.padding(end = 8.dp))
                            Checkbox(
                                checked = state.ambience.excellent,
                                onCheckedChange = { viewModel.updateAmbience("Excellent") },
                                colors = CheckboxDefaults.colors(checkedColor = slurpGreen)
                            )
                            Text("Excellent")
                        }
                    }
                }
            }

            // Drink Description
            item {
                SectionCard("Drink Description") {
                    // The field is not singleLine, so line breaks can be entered. The fixed 120dp
                    // height and maxLines = 4 limit how many lines show at once. The submit button
                    // stays disabled while this text is blank, and text of only spaces counts as
                    // blank.
                    OutlinedTextField(
                        value = state.drinkDescription,
                        onValueChange = { viewModel.updateDrinkDescription(it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp),
                        placeholder = { Text("Describe the drink") },
                        maxLines = 4
                    )
                }
            }

            // Store Name
            item {
                SectionCard("Store Information") {
                    // maxLines = 1 keeps the field one line tall. The submit button needs a
                    // non-blank store name.
                    OutlinedTextField(
                        value = state.storeName,
                        onValueChange = { viewModel.updateStoreName(it) },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("Type store name") },
                        maxLines = 1
                    )
                }
            }

            // Where the rated store is, and its sectors
            item {
                SectionCard("Location and Sector") {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Governorate and Delegation form a two-level choice: the Delegation
                        // selector stays disabled while selectedGovernorate is an empty string.
                        // Its choices come from state.availableDelegations, so the view model
                        // decides how a new governorate changes that list or the current
                        // delegation.
                        SelectorField("Governorate", state.selectedGovernorate, state.availableGovernorates, viewModel::updateGovernorate)
                        SelectorField(
                            "Delegation",
                            state.selectedDelegation,
                            state.availableDelegations,
                            viewModel::updateDelegation,
                            enabled = state.selectedGovernorate.isNotEmpty()
                        )
                        // The sectors follow the same rule, with the meso selector enabled only
                        // once selectedMacroSector is non-empty. None of the four location and
                        // sector values is part of the submit button's enable check.
                        SelectorField("Macro Sector", state.selectedMacroSector, state.availableMacroSectors, viewModel::updateMacroSector)
                        SelectorField(
                            "Meso Sector",
                            state.selectedMesoSector,
                            state.availableMesoSectors,
                            viewModel::updateMesoSector,
                            enabled = state.selectedMacroSector.isNotEmpty()
                        )
                    }
                }
            }

            // Societal performance, indicator and rating
            item {
                SectionCard("Societal Performance") {
                    // SubmitRatingScreenContent receives the view model and a State from a second
                    // collectAsStateWithLifecycle on the same flow, not the unwrapped state used
                    // elsewhere on this screen. Nothing it shows is part of the submit button's
                    // enable check.
                    SubmitRatingScreenContent(viewModel, viewModel.state.collectAsStateWithLifecycle())
                }
            }

            // Time Input
            item {
                SectionCard("Time Open/Closed") {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("From:", modifier = Modifier.width(80.dp))
                            // Times are kept as typed strings. The HH:MM placeholder only hints at
                            // a format, and nothing on this screen parses or checks it. Both
                            // fields must be non-blank before the submit button is enabled.
                            OutlinedTextField(
                                value = state.fromTime,
                                onValueChange = { viewModel.updateFromTime(it) },
                                placeholder = { Text("HH:MM") },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Next
                                ),
                                modifier = Modifier.width(100.dp)
                            )
                        }
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("To:", modifier = Modifier.width(80.dp))
                            // Done marks the last text field in this group, where From uses Next.
                            OutlinedTextField(
                                value = state.toTime,
                                onValueChange = { viewModel.updateToTime(it) },
                                placeholder = { Text("HH:MM") },
                                singleLine = true,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number,
                                    imeAction = ImeAction.Done
                                ),
                                modifier = Modifier.width(100.dp)
                            )
                        }
                    }
                }
            }

            // Categories Pills
            item {
                SectionCard("Category") {
                    // The pills sit in a horizontally scrolling Row because five of them can be
                    // wider than the card. rememberScrollState keeps the scroll offset across
                    // recompositions.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection is found by string equality against these labels. A pill shows
                        // as selected only when selectedCategory holds one of these exact strings.
                        val categories = listOf(
                            "With Milk",
                            "Matcha",
                            "Plain Milk",
                            "Coffee-based",
                            "Smoothie-based"
                        )

                        categories.forEach { category ->
                            val selected = state.selectedCategory == category
                            // Tapping a pill toggles it: tapping the selected pill sends null, and
                            // tapping any other sends its label. With Matcha selected, for
                            // example, tapping Matcha calls updateCategory(null) and tapping
                            // Coffee-based calls updateCategory("Coffee-based"). A selected pill
                            // gets a 12% slurpGreen fill, a 2dp slurpGreen border and green text.
                            // The others get the surface colour, a 1dp outline at 40% opacity and
                            // onSurface text.
                            Surface(
                                onClick = {
                                    viewModel.updateCategory(if (selected) null else category)
                                },
                                color = if (selected) slurpGreen.copy(alpha = 0.12f)
                                else MaterialTheme.colorScheme.surface,
                                shape = RoundedCornerShape(20.dp),
                                border = BorderStroke(
                                    width = if (selected) 2.dp else 1.dp,
                                    color = if (selected) slurpGreen
                                    else MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                                ),
                                modifier = Modifier.padding(horizontal = 4.dp)
                            ) {
                                Text(
                                    text = category,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = if (selected) slurpGreen
                                    else MaterialTheme.colorScheme.onSurface,
                                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                                )
                            }
                        }
                    }
                }
            }

            // Volume Dropdown
            item {
                SectionCard("Volume Size") {
                    // Volume uses the private Dropdown below, with options from
                    // state.volumeOptions. Choosing an entry passes that string to updateVolume.
                    Dropdown(
                        label = "Select size",
                        selectedValue = state.selectedVolume,
                        options = state.volumeOptions,
                        onSelected = { viewModel.updateVolume(it) }
                    )
                }
            }
            // In every text check below, a value of only spaces counts as empty, since isBlank and
            // isNullOrBlank treat whitespace as blank. Location, sectors and the societal section
            // are not checked.
            item {
                // One click calls submitRating. Only once the rating is stored is the success
                // dialog flag set and onSubmissionComplete run; a failed submission does neither.
                // The button is enabled only when every section has a value, and ambience must
                // differ from a freshly built Ambience().
                Button(
                    onClick = {
                        viewModel.submitRating {
                            // Set before onSubmissionComplete runs, so the dialog flag is already
                            // true when the caller's callback starts.
                            showDialog = true
                            onSubmissionComplete()
                        }
                    },
                    enabled = !state.isLoading &&
                            state.nutritionalInformation.hasAnySelection() &&
                            !state.pricePerHundredGrams.isNullOrBlank() &&
                            state.levelOfAccessibility.isNotEmpty() &&
                            state.ambience != Ambience() &&
                            !state.drinkDescription.isBlank() &&
                            !state.storeName.isNullOrBlank() &&
                            !state.fromTime.isNullOrBlank() &&
                            !state.toTime.isNullOrBlank() &&
                            state.selectedCategory != null &&
                            state.selectedVolume != null,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // While isLoading is true, the button shows a 24dp spinner instead of its
                    // label. The enable check also makes it ignore taps then, so no second
                    // submitRating can be started from this button during a request.
                    if (state.isLoading) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        Text("Add Rating")
                    }
                }
            }
            // Cancel Button
            item {
                // Confirmation flag for cancelling. It is remembered inside this lazy item, so it
                // lasts only while the item is composed. If the item scrolls far enough out of
                // view to be disposed, the flag resets to false.
                var showCancelDialog by remember { mutableStateOf(false) }

                Button(
                    onClick = { showCancelDialog = true },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Row {
                        // The icon has no content description; the Cancel text beside it labels
                        // the button.
                        Icon(Icons.Default.Cancel, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text("Cancel")
                    }
                }

                if (showCancelDialog) {
                    // Dismissing the dialog, or pressing No, only closes it. Yes closes it and
                    // calls onSubmissionComplete, the same callback used after a successful
                    // submit. This screen does not reset the view model's fields itself.
                    AlertDialog(
                        onDismissRequest = { showCancelDialog = false },
                        title = { Text("Cancel Submission") },
                        text = { Text("Are you sure you want to cancel? All entered information will be lost.") },
                        confirmButton = {
                            Button(
                                onClick = {
                                    showCancelDialog = false
                                    onSubmissionComplete()
                                }
                            ) {
                                Text("Yes")
                            }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = { showCancelDialog = false }
                            ) {
                                Text("No")
                            }
                        }
                    )
                }
            }

            item {
                // Extra blank space after the Cancel button at the end of the list.
                Spacer(Modifier.height(50.dp))
            }
        } // <-- Close LazyColumn content here

        // AlertDialog opens in its own window, so composing it after the LazyColumn inside the
        // Scaffold content does not change the list's layout. OK and dismissal both just clear
        // showDialog.
        if (showDialog) {  // Handle the confirmation dialog
            AlertDialog(
                onDismissRequest = { showDialog = false },
                confirmButton = {
                    Button(onClick = {
                        showDialog = false
                    }) {
                        Text("OK")
                    }
                },
                title = { Text("Success!") },
                text = { Text("You added a rating to the fridge!") }
            )
        }
    } // <-- Close Scaffold content
}

/**
 * A read-only exposed dropdown: the text field shows selectedValue and cannot be edited, and
 * tapping it opens a menu that lists options. The only state it keeps is the expanded flag; the
 * chosen value stays with the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun Dropdown(
    label: String,
    selectedValue: String,
    options: List<String>,
    onSelected: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }

    // onExpandedChange flips the current flag instead of using the value it is given, so each tap
    // on the anchor opens or closes the menu.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // menuAnchor ties this field to the menu, which places the menu under it and sends taps on
        // it through onExpandedChange. onValueChange does nothing because readOnly stops typing.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
        )

        // Clicking outside the menu closes it without calling onSelected, so the caller's value
        // stays as it was.
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each item reports its option first and then closes the menu. An empty options list
            // gives a menu with nothing to choose, so the caller's value cannot change.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onSelected(option)
                        expanded = false
                    }
                )
            }
        }
    }
}
