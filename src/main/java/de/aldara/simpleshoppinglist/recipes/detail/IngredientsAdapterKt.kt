@file:JvmName("IngredientsAdapterKt")

package de.aldara.simpleshoppinglist.recipes.detail

import de.aldara.simpleshoppinglist.ojects.ListEntry

/**
 * Arguments are passed by position, so their order must match the IngredientAdapterItem
 * constructor.
 */
fun ListEntry.mapToIngredientItem(): IngredientAdapterItem {
    return IngredientAdapterItem(id, description, note, amount, amountType, color, price)
}
