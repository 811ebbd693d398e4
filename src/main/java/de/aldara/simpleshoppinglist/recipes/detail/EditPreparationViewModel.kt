/*
 * Exposes a recipe's cooking text, which is read once from the local data source when the view
 * model is built. On save, it writes the new text back and posts a one-shot event telling the
 * screen to close.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import de.aldara.simpleshoppinglist.util.Event
import de.aldara.simpleshoppinglist.util.post
import de.aldara.simpleshoppinglist.util.db.LocalDataSource

class EditPreparationViewModel(
    private val localDataSource: LocalDataSource,
    private val recipeId: Int,
) : ViewModel() {

    private val _closeScreen = MutableLiveData<Event<Unit>>()
    val closeScreen: LiveData<Event<Unit>> = _closeScreen

    val cooking = MutableLiveData(localDataSource.getRecipe(recipeId)?.cooking)

    fun onSaveClicked(text: String) {
        localDataSource.updateCooking(recipeId, text)
        _closeScreen.post()
    }

    class Factory(private val localDataSource: LocalDataSource) : ViewModelProvider.Factory {
        private var recipeId: Int = 0

        /**
         * Must be called before the provider invokes create, or recipeId stays 0. It returns this
         * so it can be chained.
         */
        fun bind(recipeId: Int) : Factory {
            this.recipeId = recipeId
            return this
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return EditPreparationViewModel(localDataSource, recipeId) as T
        }
    }

}
