/*
 * Holds an immutable snapshot of a business-details form: the company name, the chosen sector pair
 * and region pair, the option lists for the region pickers, which dropdown is open, and save
 * progress. Changes go through copy(), so each one produces a new state.
 */
package com.example.slurp_v0.ui.business

/**
 * Empty strings mean nothing has been chosen yet. Governorates start with a fixed list of 24
 * names, but delegations start empty, so the delegation picker has no options until a list is
 * supplied.
 */
data class BusinessInfoState(
    val companyName: String = "",
    val selectedMacroSector: String = "",
    val selectedMesoSector: String = "",
    val selectedGovernorate: String = "",
    val selectedDelegation: String = "",
    val availableGovernorates: List<String> = listOf(
        "Tunis", "Ariana", "Ben Arous", "Manouba", "Bizerte", "Béja", "Jendouba",
        "Le Kef", "Siliana", "Zaghouan", "Nabeul", "Sousse", "Monastir", "Mahdia",
        "Kairouan", "Kasserine", "Sidi Bouzid", "Sfax", "Gafsa", "Tozeur", "Kébili",
        "Gabès", "Médenine", "Tataouine"
    ),
    val availableDelegations: List<String> = emptyList(),
    val macroSectorDropdown: Boolean = false,
    val mesoSectorDropdown: Boolean = false,
    val governorateDropdown: Boolean = false,
    val delegationDropdown: Boolean = false,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false
)
