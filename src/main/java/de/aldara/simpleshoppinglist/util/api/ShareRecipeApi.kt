/*
 * Declares the recipe-sharing endpoint for Retrofit: a multipart POST to api/recipe whose response
 * carries an access token.
 */
package de.aldara.simpleshoppinglist.util.api

import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeDto
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeResponseDto
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ShareRecipeApi {
  /**
   * Suspend variant: a null file part is left out of the multipart body, and sourceType defaults
   * to android.
   */
  @Multipart
  @POST("api/recipe")
  suspend fun shareRecipe(
    @Query("app_uuid") appId: String,
    @Query("source_type") sourceType: String = "android",
    @Part("recipeStr") dto: CreateSharedRecipeDto,
    @Part file: MultipartBody.Part?,
  ): Response<CreateSharedRecipeResponseDto>

  /**
   * Same request as a Call, for callers that execute or enqueue it themselves.
   */
  @Multipart
  @POST("api/recipe")
  fun shareRecipeOld(
    @Query("app_uuid") appId: String,
    @Query("source_type") sourceType: String = "android",
    @Part("recipeStr") dto: CreateSharedRecipeDto,
    @Part file: MultipartBody.Part?,
  ): Call<CreateSharedRecipeResponseDto>
}
