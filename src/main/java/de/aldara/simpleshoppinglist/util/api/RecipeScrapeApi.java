/*
 * Declares the scrape endpoints: fetching one scraped recipe for a URL and app uuid, and listing
 * the supported URL scrapers.
 */
package de.aldara.simpleshoppinglist.util.api;

import de.aldara.simpleshoppinglist.util.api.model.RecipeScraperDto;
import de.aldara.simpleshoppinglist.util.api.model.ScrapedRecipeDto;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RecipeScrapeApi {
    @GET("api/scrape")
    Call<ScrapedRecipeDto> getRecipe(@Query("url") String url, @Query("app_uuid") String uuid);

    @GET("api/scrape/supportedUrls/v2")
    Call<List<RecipeScraperDto>> getSupportedUrlsV2();
}
