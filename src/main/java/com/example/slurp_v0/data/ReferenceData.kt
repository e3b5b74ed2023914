/*
 * Holds the fixed option lists that the forms and filters offer, each keyed by its parent choice.
 * mapOf keeps insertion order, so keys.toList() gives the order the user sees in a dropdown. The
 * chosen strings are stored on ratings and profiles as they stand and later compared by equality,
 * so renaming an entry stops it matching data saved under the old name. A lookup by a key that is
 * not present falls back to an empty list at the call sites.
 */
package com.example.slurp_v0.data

/**
 * Lists shared by the rating form, the explore filters, the business info form and the profile.
 */
val delegationsByGovernorate: Map<String, List<String>> = mapOf(
    "Tunis" to listOf("Bab El Bhar", "Carthage", "La Marsa", "Le Bardo"),
    "Ariana" to listOf("Ariana Ville", "La Soukra", "Raoued"),
    "Ben Arous" to listOf("Ben Arous", "Hammam Lif", "Radès"),
    "Manouba" to listOf("Manouba", "Den Den", "Oued Ellil"),
    "Bizerte" to listOf("Bizerte Nord", "Menzel Bourguiba", "Mateur"),
    "Béja" to listOf("Béja Nord", "Medjez el-Bab", "Testour"),
    "Jendouba" to listOf("Jendouba", "Tabarka", "Aïn Draham"),
    "Le Kef" to listOf("Le Kef Est", "Dahmani", "Tajerouine"),
    "Siliana" to listOf("Siliana Nord", "Makthar", "Gaâfour"),
    "Zaghouan" to listOf("Zaghouan", "El Fahs", "Nadhour"),
    "Nabeul" to listOf("Nabeul", "Hammamet", "Kélibia"),
    "Sousse" to listOf("Sousse Médina", "Hammam Sousse", "Msaken"),
    "Monastir" to listOf("Monastir", "Ksar Hellal", "Moknine"),
    "Mahdia" to listOf("Mahdia", "El Jem", "Ksour Essef"),
    "Kairouan" to listOf("Kairouan Nord", "Haffouz", "Sbikha"),
    "Kasserine" to listOf("Kasserine Nord", "Sbeitla", "Fériana"),
    "Sidi Bouzid" to listOf("Sidi Bouzid Ouest", "Regueb", "Meknassy"),
    "Sfax" to listOf("Sfax Ville", "Sakiet Ezzit", "Mahrès"),
    "Gafsa" to listOf("Gafsa Nord", "Métlaoui", "Redeyef"),
    "Tozeur" to listOf("Tozeur", "Nefta", "Degache"),
    "Kébili" to listOf("Kébili Nord", "Douz Nord", "Souk Lahad"),
    "Gabès" to listOf("Gabès Médina", "El Hamma", "Mareth"),
    "Médenine" to listOf("Médenine Nord", "Djerba Houmt Souk", "Zarzis"),
    "Tataouine" to listOf("Tataouine Nord", "Ghomrassen", "Remada")
)

/**
 * Macro sectors are the keys, and picking one narrows the meso choices to its list.
 */
val mesoSectorsByMacroSector: Map<String, List<String>> = mapOf(
    "Food & Beverage" to listOf("Cafés", "Juice Bars", "Tea Rooms"),
    "Retail" to listOf("Supermarkets", "Grocery Stores", "Kiosks"),
    "Hospitality" to listOf("Hotels", "Restaurants", "Catering")
)

/**
 * Three indicator categories per societal performance, in the order of the radar chart's axes.
 */
val indicatorCategoriesByPerformance: Map<String, List<String>> = mapOf(
    "Economic" to listOf("Pricing", "Productivity", "Local Economy"),
    "Social" to listOf("Employment", "Community", "Health"),
    "Environmental" to listOf("Waste", "Energy", "Water")
)

/**
 * Has a key for every category in indicatorCategoriesByPerformance, nine in all, each with two
 * indicator types. A category added there needs an entry here too, or it offers no types.
 */
val indicatorTypesByCategory: Map<String, List<String>> = mapOf(
    "Pricing" to listOf("Price per Serving", "Price Stability"),
    "Productivity" to listOf("Service Speed", "Output per Employee"),
    "Local Economy" to listOf("Local Sourcing", "Local Jobs"),
    "Employment" to listOf("Fair Wages", "Job Security"),
    "Community" to listOf("Community Engagement", "Inclusion"),
    "Health" to listOf("Hygiene", "Safety Standards"),
    "Waste" to listOf("Recycling", "Packaging Reduction"),
    "Energy" to listOf("Energy Efficiency", "Renewable Energy"),
    "Water" to listOf("Water Saving", "Wastewater Treatment")
)
