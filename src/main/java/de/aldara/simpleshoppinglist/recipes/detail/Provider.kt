/*
 * Declares a source for the recipe detail screen's view model factory.
 */
package de.aldara.simpleshoppinglist.recipes.detail

interface Provider {
    val viewModelFactory: RecipeViewModelFactory
}
