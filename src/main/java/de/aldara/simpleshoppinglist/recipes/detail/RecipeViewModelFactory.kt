/*
 * Creates a RecipeViewModel for one recipe. Call bind with the id before the first create, or the
 * id stays 0.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.aldara.simpleshoppinglist.util.MySettings
import de.aldara.simpleshoppinglist.util.db.LocalDataSource

class RecipeViewModelFactory(
    private val application: Application,
    private val localDataSource: LocalDataSource,
    private val shareRecipeUseCase: ShareRecipeUseCase,
    private val mySettings: MySettings
) : ViewModelProvider.Factory {

    private var recipeId: Int = 0

    /**
     * Returns the factory itself, so bind can be chained straight into the view model lookup.
     */
    fun bind(recipeId: Int) = apply { this.recipeId = recipeId }

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return RecipeViewModel(
            application,
            localDataSource,
            recipeId,
            shareRecipeUseCase ,
            mySettings
        ) as T
    }
}
