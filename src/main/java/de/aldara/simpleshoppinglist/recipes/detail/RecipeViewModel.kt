/*
 * Backs the recipe detail screen. It loads one recipe and its ingredients from LocalDataSource
 * into LiveData and derives the display values from them. Each user edit is written to the data
 * source and then followed by reloadRecipe and/or reloadIngredients, so the derived fields (text
 * values, adapter items, price, cooking text) refresh from the stored state. One-off screen
 * requests such as dialogs, toasts, printing and opening a link are emitted as Event values on
 * dedicated MutableLiveData fields. Sharing runs through a sequence of dialogs that ends in a
 * coroutine calling ShareRecipeUseCase.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.app.Application
import android.net.Uri
import androidx.core.net.toFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.ojects.EntryList
import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.util.Constants
import de.aldara.simpleshoppinglist.util.Event
import de.aldara.simpleshoppinglist.util.ImageCache
import de.aldara.simpleshoppinglist.util.MySettings
import de.aldara.simpleshoppinglist.util.Util
import de.aldara.simpleshoppinglist.util.combineWith
import de.aldara.simpleshoppinglist.util.parseUri
import de.aldara.simpleshoppinglist.util.post
import de.aldara.simpleshoppinglist.util.db.Database
import de.aldara.simpleshoppinglist.util.db.LocalDataSource
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecipeViewModel(
    application: Application,
    private val localDataSource: LocalDataSource,
    private val recipeId: Int,
    private val shareRecipeUseCase: ShareRecipeUseCase,
    private val mySettings: MySettings,
) : AndroidViewModel(application) {

    /**
     * Both sources are read synchronously at construction. Later changes appear only after
     * reloadRecipe or reloadIngredients replaces these values.
     */
    val recipe = MutableLiveData(localDataSource.getRecipe(recipeId))
    val ingredients = MutableLiveData(localDataSource.getIngredientsForRecipe(recipeId))
    /**
     * Recomputed whenever ingredients changes, converting each ListEntry into the item type the
     * ingredient adapter displays.
     */
    val ingredientsAdapterList: LiveData<List<IngredientAdapterItem>> = ingredients.map { ingredients ->
        ingredients.map(ListEntry::mapToIngredientItem)
    }
    val description = recipe.map { it?.description }
    /**
     * An empty stored link becomes null, which makes onOpenLinkClicked return without doing
     * anything.
     */
    val link = recipe.map { it?.link?.takeIf { it.isNotEmpty() } }
    val image = recipe.map { it?.anyImage }
    val preparationTime = recipe.map { it?.preparationTime }
    val note = recipe.map { it?.note }
    val persons = recipe.map { it?.persons }
    /**
     * Not derived via map, so it must be recomputed explicitly, which reloadIngredients does. It
     * is declared after ingredients so that calculatePrice sees the loaded list at construction.
     */
    val price = MutableLiveData(calculatePrice())
    /**
     * Rebuilt when either the recipe or the ingredient list changes, so amount edits show up in
     * the preparation text right away.
     */
    val awesomeCookingText = recipe.combineWith(ingredients) { recipe, ingredients ->
        buildAwesomeCookingText(recipe?.cooking, ingredients)
    }
    /**
     * The fields below are one-off requests to the screen, each wrapped in Event. showError and
     * showToast carry string resource ids.
     */
    val openLink = MutableLiveData<Event<Uri?>>()
    val printRecipe = MutableLiveData<Event<PrintRecipe>>()
    val showShareRecipeWithPictureDialog = MutableLiveData<Event<Unit>>()
    val showShareRecipeTermsDialog = MutableLiveData<Event<Boolean>>()
    val showRecipeLinkCreatedDialog = MutableLiveData<Event<RecipeLinkCreatedDialog>>()
    val showSelectListDialog = MutableLiveData<Event<SelectListDialog>>()
    val showAddIngredientsToShoppingListDialog = MutableLiveData<Event<List<ListEntry>>>()
    val showError = MutableLiveData<Event<Int>>()
    val showToast = MutableLiveData<Event<Int>>()
    val openEntryPopup = MutableLiveData<Event<OpenAddIngredient>>()
    val showNoListsDialog = MutableLiveData<Event<Unit>>()

    fun onOpenLinkClicked() {
        val linkString = link.value ?: return
        openLink.postValue(Event(linkString.parseUri()))
    }

    fun onDescriptionChanged(value: String?) {
        localDataSource.updateDescription(recipeId, value ?: "")
        reloadRecipe()
    }

    fun onPreparationTimeChanged(value: String?) {
        // Non-numeric or empty input is stored as 0.
        val newPreparationTime = value?.toIntOrNull() ?: 0
        localDataSource.updatePreparationTime(recipeId, newPreparationTime)
        reloadRecipe()
    }

    fun onPersonsChanged(newPersons: Int?) {
        // A null count is ignored. Ingredients are reloaded before the recipe so that both reflect
        // whatever updatePersons changed.
        if (newPersons != null) {
            localDataSource.updatePersons(recipeId, newPersons)
            reloadIngredients()
            reloadRecipe()
        }
    }

    /**
     * Expects a file-scheme Uri, since toFile rejects other schemes. The old image is deleted
     * first. The picked file is then renamed within its own directory after the recipe id (recipe
     * 7 gives 7_.jpg), registered in ImageCache and loaded into the current recipe object before
     * the reload.
     */
    fun onImageFromImagePickerSelected(uri: Uri) {
        val recipe = requireNotNull(recipe.value)
        localDataSource.deleteImage(recipeId)
        val sourceFile = uri.toFile()
        val targetFile = File(sourceFile.parentFile, "${recipeId}_.jpg")
        sourceFile.renameTo(targetFile)
        ImageCache.instance.addOneFile(recipeId, targetFile)
        recipe.loadImage()
        reloadRecipe()
    }

    fun onActionPrintClicked() {
        printRecipe.postValue(Event(
            PrintRecipe(
                recipe = requireNotNull(recipe.value),
                ingredients = requireNotNull(ingredients.value),
            )
        ))
    }

    /**
     * Reloads only when updateServingsFactor reports success; otherwise recipe and ingredients
     * keep their current values.
     */
    private fun updateServings(newServings: Int) {
        val recipe = requireNotNull(recipe.value)
        val ingredients = requireNotNull(ingredients.value)
        if (localDataSource.updateServingsFactor(recipe, ingredients, newServings)) {
            reloadRecipe()
            reloadIngredients()
        }
    }

    private fun reloadRecipe() {
        recipe.value = localDataSource.getRecipe(recipeId)
    }

    private fun reloadIngredients() {
        ingredients.value = localDataSource.getIngredientsForRecipe(recipeId)
        price.value = calculatePrice()
    }

    /**
     * Sum of each ingredient's price. An empty list, or one not yet loaded, gives 0.0.
     */
    private fun calculatePrice() = ingredients.value?.sumOf { it.price } ?: 0.0

    fun onIncreaseServingClicked() {
        val persons = requireNotNull(recipe.value).persons
        updateServings(persons + 1)
    }

    fun onDecreaseServingClicked() {
        val persons = requireNotNull(recipe.value).persons
        // Passes persons minus one as is; whether that count is accepted is left to
        // updateServingsFactor.
        updateServings(persons - 1)
    }

    /**
     * First step of sharing. If the recipe has an image, the user is asked whether to include it;
     * otherwise the terms dialog opens directly with withPicture set to false.
     */
    fun onActionShareClicked() {
        val recipe = requireNotNull(recipe.value)
        if (recipe.hasAnyImage()) {
            showShareRecipeWithPictureDialog.value = Event(Unit)
        } else {
            showShareRecipeTermsDialog.value = Event(false)
        }
    }

    fun onShareRecipeWithImageAnswered(shareWithImage: Boolean) {
        showShareRecipeTermsDialog.value = Event(shareWithImage)
    }

    /**
     * Last step of sharing. Recipe, ingredients and timer are captured before the launch, so the
     * coroutine shares the state as it was when the terms were accepted.
     */
    fun onShareTermsAccepted(withPicture: Boolean) {
        val recipe = requireNotNull(recipe.value)
        val ingredients = requireNotNull(ingredients.value)
        val timer = localDataSource.getTimerForRecipe(recipeId)
        viewModelScope.launch(Dispatchers.Main) {
            val result = shareRecipeUseCase.shareRecipe(
                recipe = recipe,
                ingredients = ingredients,
                timer = timer,
                withPicture = withPicture,
            )
            // On success, the link is built from the server prefix, the path segment rezept/ and
            // the returned access token. A result that is neither Success nor Error posts nothing.
            if (result is ShareRecipeUseCase.Result.Success) {
                val url = "${Constants.server("https://shared-recipes.example/")}rezept/${result.response.accessToken}"
                val dialogData = RecipeLinkCreatedDialog(url, recipe.description)
                showRecipeLinkCreatedDialog.postValue(Event(dialogData))
            } else if (result is ShareRecipeUseCase.Result.Error) {
                result.exception.printStackTrace()
                showError.postValue(Event(R.string.error_occured))
            }
        }
    }

    fun onDeletePictureClicked() {
        localDataSource.deleteImage(recipeId)
        reloadRecipe()
    }

    fun onCopyToShoppingListClicked(ingredientId: Int) {
        // first throws if no loaded ingredient has this id.
        val ingredient = requireNotNull(ingredients.value).first { it.id == ingredientId }
        val lists = localDataSource.getShoppingLists()
        if (lists.isEmpty()) {
            showNoListsDialog.post()
        } else {
            showSelectListDialog.value = Event(
                SelectListDialog(
                    selectableLists = lists,
                    ingredients = listOf(ingredient),
                )
            )
        }
    }

    /**
     * ingredients is null when the recipe has no ingredients (see
     * onActionAddToShoppingListClicked). In that case the recipe itself is added to the chosen
     * list by its id.
     */
    fun onCopyToListItemSelected(list: EntryList, ingredients: List<ListEntry>?) {
        if (ingredients != null) {
            for (ingredient in ingredients) {
                localDataSource.addIngredientToList(ingredient, list)
            }
            showToast.value = Event(R.string.ingredients_added_to_list)
        } else {
            localDataSource.addRecipeDummyToShoppingList(recipeId, list.id)
            showToast.value = Event(R.string.recipe_added_to_list)
        }
    }

    fun onDeleteIngredientClicked(ingredientId: Int) {
        val ingredientToDelete = requireNotNull(ingredients.value).first { it.id == ingredientId }
        localDataSource.deleteIngredient(ingredientToDelete)
        reloadIngredients()
    }

    fun onIngredientPopupConfirmedClicked(
        ingredient: ListEntry?,
        name: String,
        amount: Double,
        amountType: String,
        section: String,
        pricePerUnit: Double,
        note: String,
    ) {
        // Blank names are dropped without feedback. A null ingredient means the popup was opened
        // to create a new one.
        if (name.isBlank()) return
        if (ingredient == null) {
            handleIngredientCreated(name, amount, amountType, section, pricePerUnit, note)
        } else {
            handleIngredientChanged(ingredient, name, amount, amountType, section, pricePerUnit, note)
        }
        reloadIngredients()
    }

    private fun handleIngredientChanged(
        ingredient: ListEntry,
        name: String,
        amount: Double,
        amountType: String,
        section: String,
        pricePerUnit: Double,
        note: String,
    ) {
        localDataSource.updateIngredientInRecipe(
            ingredient,
            name,
            amount,
            amountType,
            section,
            pricePerUnit,
            note,
        )
    }

    private fun handleIngredientCreated(
        name: String,
        amount: Double,
        amountType: String,
        section: String,
        pricePerUnit: Double,
        note: String,
    ) {
        localDataSource.addNewIngredientToRecipe(
            recipeId,
            name,
            amount,
            amountType,
            section,
            pricePerUnit,
            note,
        )
        // With REOPEN_ADD_DIALOG set, a fresh empty popup is requested so several ingredients can
        // be entered in a row.
        if (mySettings.getBoolean(MySettings.BOOL_KEY.REOPEN_ADD_DIALOG)) {
            openEntryPopup.post(OpenAddIngredient(prefilledIngredient = null))
        }
    }

    fun onAddIngredientClicked() {
        openEntryPopup.post(OpenAddIngredient(prefilledIngredient = null))
    }

    fun onActionAddToShoppingListClicked() {
        val shoppingLists = localDataSource.getShoppingLists()
        if (shoppingLists.isEmpty()) {
            showNoListsDialog.post()
        } else {
            // Reads the ingredients from the data source rather than from the LiveData. A recipe
            // without ingredients skips ingredient selection and goes straight to choosing a list.
            // Otherwise the user picks ingredients first, and onAddIngredientsToListConfirmed
            // continues the flow.
            val ingredients = localDataSource.getIngredientsForRecipe(recipeId)
            if (ingredients.isEmpty()) {
                showSelectListDialog.value = Event(SelectListDialog(shoppingLists, ingredients = null))
            } else {
                showAddIngredientsToShoppingListDialog.value = Event(ingredients)
            }
        }
    }

    fun onAddIngredientsToListConfirmed(ingredients: List<ListEntry>) {
        val shoppingLists = localDataSource.getShoppingLists()
        showSelectListDialog.value = Event(SelectListDialog(shoppingLists, ingredients))
    }

    fun onEditIngredientClicked(ingredientId: Int) {
        val ingredientToEdit = requireNotNull(ingredients.value).first { it.id == ingredientId }
        openEntryPopup.value = Event(OpenAddIngredient(prefilledIngredient = ingredientToEdit))
    }

    /**
     * Reloads only when the editor reports a change.
     */
    fun onEditPreparationResult(changed: Boolean) {
        if (changed) reloadRecipe()
    }

    fun onLinkUpdated(link: String?) {
        localDataSource.updateLink(recipeId, link ?: "")
        reloadRecipe()
    }

    fun onNoteChanged(note: String?) {
        localDataSource.updateNote(recipeId, note ?: "")
        reloadRecipe()
    }

    fun onReturnFromIngredientDetails() {
        reloadIngredients()
    }

    /**
     * Inserts amounts after ingredient names in the cooking text, unless the text is null, the
     * setting disables it or there are no ingredients. A name is replaced only where it is
     * directly followed by a space, opening bracket, period, comma or newline, so a name at the
     * very end of the text stays untouched. Ingredients with an amount of 0 or less are skipped.
     * For example, Mehl with amount 200 and type g turns "Mehl, Salz" into "Mehl (200 g), Salz",
     * assuming printDoublePretty renders 200 as 200. An empty amountType leaves only the number in
     * the brackets.
     */
    private fun buildAwesomeCookingText(originalText: String?, ingredients: List<ListEntry>?): String? {
        if (originalText == null) return originalText
        if (mySettings.getBoolean(MySettings.BOOL_KEY.DO_NOT_INSERT_INGREDIENT_AMOUNT)) return originalText
        if (ingredients.isNullOrEmpty()) return originalText
        var awesomeCookingText: String = originalText
        val separator = arrayOf(" ", "(", ".", ",", "\n")
        for (ingredient in ingredients) {
            if (ingredient.amount > 0) {
                val replaceWith = "${ingredient.description} (${Util.printDoublePretty(ingredient.amount)}${if (ingredient.amountType != "") " ${ingredient.amountType}" else ""})"
                var modified = awesomeCookingText
                for (i in separator.indices) {
                    modified = modified.replace(ingredient.description + separator[i], replaceWith + separator[i])
                }
                awesomeCookingText = modified
            }
        }
        return awesomeCookingText
    }

    fun onWritePermissionGranted() {
        // Acts only for the recipe with id 1. It creates the default picture and reloads so the
        // picture appears.
        if (recipe.value?.id == 1) {
            Database.createDefaultPicture(getApplication())
            reloadRecipe()
        }
    }

    fun onColorChanged(ingredientId: Int, color: Int) {
        val ingredient = requireNotNull(ingredients.value).first { it.id == ingredientId }
        // The color is stored as its index in Constants.colors; a color absent from that list
        // gives -1.
        val position = Constants.colors.indexOf(color)
        localDataSource.updateColor(ingredient, position)
        reloadIngredients()
    }

    /**
     * Moves one entry and writes the whole new order. For example, [A, B, C, D] moved from 0 to 2:
     * removing A leaves [B, C, D], and inserting at 2 gives [B, C, A, D].
     */
    fun onIngredientMoved(fromPosition: Int, toPosition: Int) {
        val list = requireNotNull(ingredients.value).toMutableList()
        val movedItem = list[fromPosition]
        list.removeAt(fromPosition)
        list.add(toPosition, movedItem)
        localDataSource.updateIngredientOrder(list.toList())
        reloadIngredients()
    }

    /**
     * Payload for printRecipe, holding the recipe and its ingredient list as they were when print
     * was clicked.
     */
    data class PrintRecipe(
        val recipe: ListEntry,
        val ingredients: List<ListEntry>,
    )

    /**
     * A null prefilledIngredient opens the popup for a new ingredient; otherwise the popup edits
     * that entry.
     */
    data class OpenAddIngredient(
        val prefilledIngredient: ListEntry?,
    )

    /**
     * A null ingredients value means the recipe itself is added rather than single ingredients.
     */
    data class SelectListDialog(
        val selectableLists: List<EntryList>,
        val ingredients: List<ListEntry>?,
    )

    /**
     * The shared link and the recipe description shown after a successful share.
     */
    data class RecipeLinkCreatedDialog(
        val url: String,
        val description: String,
    )
}
