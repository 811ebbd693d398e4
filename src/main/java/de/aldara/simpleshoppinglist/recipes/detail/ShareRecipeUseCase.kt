/*
 * Uploads a recipe, its ingredients, an optional timer and an optional image to the sharing API on
 * the IO dispatcher. shareRecipe turns the entries into a CreateSharedRecipeDto, adds an image
 * part if one is requested, calls ShareRecipeApi and wraps the outcome in Result. Callers
 * therefore branch on Success or Error and don't need to catch exceptions.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.ojects.TimerPreset
import de.aldara.simpleshoppinglist.util.api.ShareRecipeApi
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeDto
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeResponseDto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ShareRecipeUseCase(
    private val appId: String,
    private val shareRecipeApi: ShareRecipeApi,
) {

    sealed class Result {
        data class Success(val response: CreateSharedRecipeResponseDto) : Result()
        data class Error(val exception: Exception) : Result()
    }

    suspend fun shareRecipe(
        recipe: ListEntry,
        ingredients: List<ListEntry>,
        timer: TimerPreset?,
        withPicture: Boolean
    ) = withContext(Dispatchers.IO) {
        try {
            // createDto and getImagePart run inside the try, so a null description or cooking
            // returns Result.Error instead of throwing out of shareRecipe.
            val shareRecipeDto = createDto(recipe, ingredients, timer)
            val file = if (withPicture) getImagePart(recipe) else null

            val response = shareRecipeApi.shareRecipe(
                appId = appId,
                dto = shareRecipeDto,
                file = file
            )

            // A non-2xx reply becomes an Error whose message is the error body's text, or null
            // when there is no body.
            if (!response.isSuccessful) {
                return@withContext Result.Error(Exception(response.errorBody()?.string()))
            }

            // An empty successful body makes requireNotNull throw, and the catch below turns that
            // into an Error.
            Result.Success(requireNotNull(response.body()))
        } catch (ex: Exception) {
            Result.Error(ex)
        }

    }

    /**
     * Returns null when there is no image, the path is blank or the file is missing. The recipe is
     * then shared without a picture instead of failing.
     */
    private fun getImagePart(recipe: ListEntry): MultipartBody.Part? {
        if (!recipe.hasAnyImage()) {
            return null
        }
        val imageFile = recipe.anyImage?.absolutePath.takeIf { !it.isNullOrBlank() }
            ?.let { File(it) }
            ?: return null

        if (!imageFile.exists()) {
            return null
        }

        // The whole file is sent as the "file" part under the fixed name file.jpg, whatever its
        // real format.
        val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile)
        return MultipartBody.Part.createFormData(
            "file",
            "file.jpg",
            requestBody
        )
    }

    private fun createDto(
        recipe: ListEntry,
        ingredients: List<ListEntry>,
        timer: TimerPreset?
    ): CreateSharedRecipeDto {
        // Each ingredient maps to one IngredientDto, in the same order, with its nullable fields
        // passed through as they are.
        val ingredientDtos = ingredients.map {
            CreateSharedRecipeDto.IngredientDto(
                it.description,
                it.amount,
                it.amountType,
                it.note,
                it.link
            )
        }

        return CreateSharedRecipeDto(
            name = recipe.description!!,
            note = recipe.note,
            preparationTime = recipe.preparationTime,
            servings = recipe.persons,
            cooking = recipe.cooking!!,
            url = recipe.link,
            timerName = timer?.name,
            timerSeconds = timer?.seconds,
            ingredients = ingredientDtos
        )
    }
}
