/*
 * Shows the business info form: a company name and four linked pickers, each an exposed dropdown
 * whose open flag and choice live in the view model. Choosing a macro sector clears the meso
 * sector, and choosing a governorate refills the delegations and clears the delegation, so the
 * lower pickers stay disabled until their parent is set. Save is enabled only when every field has
 * text and no save is running.
 */
package com.example.slurp_v0.ui.business

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.slurp_v0.data.mesoSectorsByMacroSector

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BusinessInfoScreen(viewModel: BusinessInfoViewModel) {
    // The whole form redraws from this state, and nothing on the screen keeps its own copy.
    val state by viewModel.state.collectAsState()

    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text("Business Info") }) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            OutlinedTextField(
                value = state.companyName,
                onValueChange = viewModel::onCompanyNameChange,
                label = { Text("Company name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            BusinessDropdown(
                "Macro Sector", state.selectedMacroSector, mesoSectorsByMacroSector.keys.toList(),
                state.macroSectorDropdown, viewModel::onMacroSectorDropdownChange, viewModel::onMacroSectorSelected
            )
            // Options come straight from the reference map for the current macro sector. With none
            // chosen, the list is empty and the picker is disabled.
            BusinessDropdown(
                "Meso Sector", state.selectedMesoSector, mesoSectorsByMacroSector[state.selectedMacroSector].orEmpty(),
                state.mesoSectorDropdown, viewModel::onMesoSectorDropdownChange, viewModel::onMesoSectorSelected
            )
            BusinessDropdown(
                "Governorate", state.selectedGovernorate, state.availableGovernorates,
                state.governorateDropdown, viewModel::onGovernorateDropdownChange, viewModel::onGovernorateSelected
            )
            // The delegation list is filled by the view model when a governorate is picked, so it
            // is empty and disabled before that.
            BusinessDropdown(
                "Delegation", state.selectedDelegation, state.availableDelegations,
                state.delegationDropdown, viewModel::onDelegationDropdownChange, viewModel::onDelegationSelected
            )
            // isNotBlank keeps the button disabled for a name of only spaces. The view model trims
            // the name before saving.
            Button(
                onClick = viewModel::save,
                enabled = !state.isSaving && listOf(
                    state.companyName, state.selectedMacroSector, state.selectedMesoSector,
                    state.selectedGovernorate, state.selectedDelegation
                ).all { it.isNotBlank() },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The spinner replaces the label inside the disabled button while the save runs.
                if (state.isSaving) CircularProgressIndicator() else Text("Save")
            }
            // Any later edit clears isSaved, so the message only describes the form as it was
            // saved.
            if (state.isSaved) {
                Text("Business info saved", color = MaterialTheme.colorScheme.primary)
            }
        }
    }
}

/**
 * A read-only picker whose menu opens and closes through the state's flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BusinessDropdown(
    label: String,
    selectedValue: String,
    options: List<String>,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    onSelected: (String) -> Unit
) {
    // expanded is the flag from state, and onExpandedChange receives the value the box asks for,
    // so taps on the field open and close the menu through the view model.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = onExpandedChange) {
        // Read-only, with an empty change handler: picking an option is the only way to change the
        // value.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            modifier = Modifier
                .menuAnchor()
                .fillMaxWidth(),
            readOnly = true,
            enabled = options.isNotEmpty(),
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) }
        )
        // Picking an option does not close the menu here; the view model's selection handlers
        // reset the flag themselves.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = { onSelected(option) })
            }
        }
    }
}
