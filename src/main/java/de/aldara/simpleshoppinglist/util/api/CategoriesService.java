/*
 * Declares the category endpoints as Retrofit calls, resolved against the base URL the service was
 * created with.
 */
package de.aldara.simpleshoppinglist.util.api;

import de.aldara.simpleshoppinglist.util.api.model.CategoriesReponse;
import de.aldara.simpleshoppinglist.util.api.model.CategoryResponse;
import de.aldara.simpleshoppinglist.util.api.model.CreateCategoryRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CategoriesService {
    /**
     * Retrofit sends a List query parameter as one accessKeys=value pair per element.
     */
    @GET("recipe-category/get.php")
    Call<CategoriesReponse> getCategories(@Query("accessKeys") List<String> accessKeys);

    @POST("recipe-category/createOrUpdate.php")
    Call<CategoryResponse> createCategory(@Body CreateCategoryRequest request);

    /**
     * Uses the same endpoint as createCategory; only the accessKey query parameter differs.
     */
    @POST("recipe-category/createOrUpdate.php")
    Call<CategoryResponse> updateCategory(@Body CreateCategoryRequest request, @Query("accessKey") String accessKey);

    @DELETE("recipe-category/delete.php")
    Call<Void> deleteCategory(@Query("accessKey") String accessKey);
}
