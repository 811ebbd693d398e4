/*
 * Declares recipe and ingredient sync calls, which post a JSON body with an accessKey query. It
 * also declares image upload as multipart and image download as raw bytes.
 */
package de.aldara.simpleshoppinglist.util.api;

import de.aldara.simpleshoppinglist.util.api.model.PictureResponse;
import de.aldara.simpleshoppinglist.util.api.model.SyncIngredientsRequest;
import de.aldara.simpleshoppinglist.util.api.model.SyncIngredientsResponse;
import de.aldara.simpleshoppinglist.util.api.model.SyncRecipesRequest;
import de.aldara.simpleshoppinglist.util.api.model.SyncRecipesResponse;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RecipeService {
    @POST("recipes/sync.php")
    Call<SyncRecipesResponse> sync(@Body SyncRecipesRequest request, @Query("accessKey") String accessKey);

    /**
     * The caller builds the Part, including its form name and file name.
     */
    @Multipart
    @POST("recipes/upload-image.php")
    Call<PictureResponse> uploadPicture(@Part MultipartBody.Part file, @Query("accessKey") String accessKey);

    /**
     * ResponseBody bypasses the Gson converter, so the image bytes arrive untouched; Retrofit
     * URL-encodes pictureName into the path.
     */
    @GET("recipeImages/{pictureName}")
    Call<ResponseBody> downloadPicture(@Path("pictureName") String pictureName);

    @POST("ingredients/sync.php")
    Call<SyncIngredientsResponse> syncIngredients(@Body SyncIngredientsRequest request, @Query("accessKey") String accessKey);
}
