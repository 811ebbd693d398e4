package de.aldara.simpleshoppinglist.recipes.detail

/**
 * This class represents a single Ingredient of the RecyclerView.
 */
data class IngredientAdapterItem (
    val id: Int,
    val description: String,
    val note: String,
    val amount: Double,
    val amountType: String,
    val color: Int,
    val price: Double
)
