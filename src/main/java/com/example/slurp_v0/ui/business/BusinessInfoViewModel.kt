/*
 * Holds the business form state and saves it to the signed-in user's profile. Every edit clears
 * the saved flag, every choice closes its dropdown, and a parent choice clears the child choice
 * below it. save reads the form once, then writes it through the rating repository while flagging
 * progress.
 */
package com.example.slurp_v0.ui.business

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.slurp_v0.SlurpApplication
import com.example.slurp_v0.data.AuthRepository
import com.example.slurp_v0.data.RatingRepository
import com.example.slurp_v0.data.delegationsByGovernorate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The defaults pull both repositories from the application's container; MainActivity passes them
 * in explicitly.
 */
class BusinessInfoViewModel(
    private val ratingRepository: RatingRepository = SlurpApplication.getInstance().container.ratingRepository,
    private val authRepository: AuthRepository = SlurpApplication.getInstance().container.authRepository
) : ViewModel() {
    private val _state = MutableStateFlow(BusinessInfoState())
    val state: StateFlow<BusinessInfoState> = _state.asStateFlow()

    fun onCompanyNameChange(name: String) = _state.update { it.copy(companyName = name, isSaved = false) }

    /**
     * These only open or close a menu, so they leave isSaved alone.
     */
    fun onMacroSectorDropdownChange(expanded: Boolean) = _state.update { it.copy(macroSectorDropdown = expanded) }
    fun onMesoSectorDropdownChange(expanded: Boolean) = _state.update { it.copy(mesoSectorDropdown = expanded) }
    fun onGovernorateDropdownChange(expanded: Boolean) = _state.update { it.copy(governorateDropdown = expanded) }
    fun onDelegationDropdownChange(expanded: Boolean) = _state.update { it.copy(delegationDropdown = expanded) }

    /**
     * Clears the meso sector, since the old one may not be in the new macro sector's list.
     */
    fun onMacroSectorSelected(sector: String) = _state.update {
        it.copy(selectedMacroSector = sector, selectedMesoSector = "", macroSectorDropdown = false, isSaved = false)
    }

    fun onMesoSectorSelected(sector: String) = _state.update {
        it.copy(selectedMesoSector = sector, mesoSectorDropdown = false, isSaved = false)
    }

    /**
     * Refills the delegations from the reference map, with an empty list for an unknown
     * governorate, and clears the delegation for the same reason.
     */
    fun onGovernorateSelected(governorate: String) = _state.update {
        it.copy(
            selectedGovernorate = governorate,
            availableDelegations = delegationsByGovernorate[governorate].orEmpty(),
            selectedDelegation = "",
            governorateDropdown = false,
            isSaved = false
        )
    }

    fun onDelegationSelected(delegation: String) = _state.update {
        it.copy(selectedDelegation = delegation, delegationDropdown = false, isSaved = false)
    }

    /**
     * Stores the info on the signed-in user's profile, which makes it a business account.
     */
    fun save() {
        // Read before launching, so the values saved are those on screen at the tap, even if the
        // user edits while the write runs.
        val form = _state.value
        viewModelScope.launch {
            try {
                _state.update { it.copy(isSaving = true, isSaved = false) }
                // Thrown inside the try, so a missing user reaches the catch like any other
                // failure.
                val user = authRepository.getCurrentUser() ?: throw IllegalStateException("User not authenticated")
                ratingRepository.saveBusinessInfo(
                    userId = user.uid,
                    companyName = form.companyName.trim(),
                    macroSector = form.selectedMacroSector,
                    mesoSector = form.selectedMesoSector,
                    governorate = form.selectedGovernorate,
                    delegation = form.selectedDelegation
                )
                _state.update { it.copy(isSaving = false, isSaved = true) }
            } catch (e: Exception) {
                // A failure is only logged. The form keeps its values and isSaved stays false, so
                // Save can be tapped again.
                Log.e("BusinessInfoViewModel", "Error saving business info: ${e.message}", e)
                _state.update { it.copy(isSaving = false) }
            }
        }
    }
}
