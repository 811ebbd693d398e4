/*
 * Sends a stored recipe to a sharing service through Retrofit: its ingredients, its first timer
 * and, if asked, one picture. The outcome is reported through ShareRecipeCallback. shareRecipe
 * reads the local SQLite database synchronously on the calling thread to build the DTO, then
 * enqueues the request. The result arrives later in onResponse or onFailure. All instances share
 * one API client held in the companion object.
 */
package de.aldara.simpleshoppinglist.asynctasks

import android.content.Context

import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.util.MySettings
import de.aldara.simpleshoppinglist.util.api.ApiFactory
import de.aldara.simpleshoppinglist.util.api.ShareRecipeApi
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeDto
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeResponseDto
import de.aldara.simpleshoppinglist.util.db.Database

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Deprecated("Use ShareRecipeUseCase instead")
class ShareRecipeTask(private val context: Context) {

    fun shareRecipe(recipe: ListEntry, withPicture: Boolean, callback: ShareRecipeCallback) {
        val uuid = MySettings(context).getString(MySettings.STRING_KEY.APP_UUID)

        val dto = getDto(recipe)
        // Even when withPicture is true, the part can be null if the recipe has no usable image
        // file, and the recipe is then shared without one.
        val imagePart = if (withPicture) getImagePart(recipe)
        else null

        // the second parameter keeps its default value
        api.shareRecipeOld(uuid!!, dto = dto, file = imagePart).enqueue(object :
            Callback<CreateSharedRecipeResponseDto> {
            override fun onResponse(
                call: Call<CreateSharedRecipeResponseDto>,
                response: Response<CreateSharedRecipeResponseDto>
            ) {
                // For a non-successful HTTP status, the error body text becomes the exception
                // message.
                if (!response.isSuccessful) {
                    callback.error(Exception(response.errorBody()?.string()))
                    return
                }

                // A successful response with no body is also reported as an error, so each request
                // ends in exactly one recipeShared or error call.
                response.body()?.let {
                    callback.recipeShared(it)
                } ?: run {
                    callback.error(Exception("empty response"))
                }
            }

            override fun onFailure(call: Call<CreateSharedRecipeResponseDto>, t: Throwable) {
                callback.error(t)
            }

        })
    }

    private fun getImagePart(recipe: ListEntry): MultipartBody.Part? {
        // Each check returns null instead of throwing, so a missing image never stops the upload.
        if (!recipe.hasAnyImage()) return null

        val filePath = recipe.anyImage?.absolutePath
        if (filePath.isNullOrBlank()) return null
        val file = File(filePath)
        if (!file.exists()) return null

        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The file goes under the form field "file" with the fixed name "file.jpg", whatever its
        // real format.
        return MultipartBody.Part.createFormData(
            "file", "file.jpg", body
        )
    }

    private fun getDto(recipe: ListEntry): CreateSharedRecipeDto {

        val recipeId = recipe.id
        val database = Database(context)
        val readableDatabase = database.readableDatabase
        // Ingredients are the Entries rows with ID_List -1 and State 1 whose CopyOf equals the
        // recipe id, sorted by entry_order.
        val cursorIngredients = readableDatabase.rawQuery(
            "SELECT * FROM `Entries` WHERE `ID_List`='-1' AND `State`='1' AND `CopyOf`='${recipe.id}' ORDER BY `entry_order` ASC",
            null
        )

        val ingredients = mutableListOf<CreateSharedRecipeDto.IngredientDto>()
        while (cursorIngredients.moveToNext()) {
            // Each row is read through ListEntry's cursor constructor, and only five of its fields
            // go into the DTO.
            val ingredient = ListEntry(cursorIngredients)
            ingredients.add(
                CreateSharedRecipeDto.IngredientDto(
                    ingredient.description,
                    ingredient.amount,
                    ingredient.amountType,
                    ingredient.note,
                    ingredient.link
                )
            )
        }
        cursorIngredients.close()

        val cursorTimers = readableDatabase.rawQuery(
            "SELECT * FROM `Timers` WHERE `ID_Entry`='${recipeId}'",
            null
        )
        var timerLabel: String? = null
        var timerSeconds: Int? = null
        // Only the first timer row is used. With no rows, both the label and the seconds stay
        // null.
        if (cursorTimers.moveToFirst()) {
            // A null Name falls back to the label "Timer 1".
            timerLabel = cursorTimers.getString(cursorTimers.getColumnIndex("Name"))
                ?: "Timer 1"
            timerSeconds = cursorTimers.getInt(cursorTimers.getColumnIndex("Seconds"))
        }

        // recipe.description and recipe.cooking must be non-null here, or the !! throws.
        val dto = CreateSharedRecipeDto(
            recipe.description!!,
            recipe.note,
            recipe.preparationTime,
            recipe.persons,
            recipe.cooking!!,
            recipe.link,
            timerLabel,
            timerSeconds,
            ingredients
        )
        // The cursors and the database are closed only after the DTO is built from the values
        // already copied out.
        cursorTimers.close()
        readableDatabase.close()
        database.close()

        return dto
    }

    interface ShareRecipeCallback {
        fun recipeShared(responseDto: CreateSharedRecipeResponseDto)
        fun error(t: Throwable)
    }

    companion object {
        private const val TAG = "ShareRecipeTask"
        /**
         * The client is created once, when the companion object is first initialised, and is then
         * reused by every call.
         */
        private val api: ShareRecipeApi = ApiFactory.shareRecipeApi()
    }
}
