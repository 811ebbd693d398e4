/*
 * Imports recipes from web pages through a remote scrape API and stores them in the local
 * database. A single shared instance keeps the list of supported URL patterns. init loads that
 * list from the settings cache, then fetchFromServer replaces it from the server and writes it
 * back, retrying every 10 seconds until a response succeeds. scrape sends a URL to the server and
 * hands the returned recipe to a worker thread, which writes the recipe, its two timer presets,
 * its ingredients and its image, then posts the outcome to the caller on the main thread.
 * canScrape answers only from whatever pattern list has been loaded so far.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.ojects.UsedEntry;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.RecipeScrapeApi;
import de.aldara.simpleshoppinglist.util.api.model.RecipeScraperDto;
import de.aldara.simpleshoppinglist.util.api.model.ScrapedRecipeDto;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeScrapeService {

    /**
     * Receives the result of scrape. Every path, success or failure, posts to the main looper, so
     * both methods run on the main thread.
     */
    public interface ScrapeCallback {
        void created(ListEntry recipe);

        void error(Throwable t);
    }

    /**
     * Created eagerly when the class loads, and getInstance returns this same object; the private
     * constructor means no other instance is made.
     */
    public static final RecipeScrapeService instance = new RecipeScrapeService();

    /**
     * fetchFromServer replaces this list as a whole rather than editing it in place. It starts
     * empty, so canScrape answers false until a cached or server list arrives.
     */
    private List<RecipeScraperDto> recipeScrapers;
    private final RecipeScrapeApi api;

    private RecipeScrapeService() {
        this.recipeScrapers = new ArrayList<>();
        this.api = ApiFactory.recipeScrapeApi();
    }

    /**
     * Call this before relying on canScrape. A cached list takes effect at once, while the server
     * fetch runs in the background and overwrites it when it answers. Retries also come back
     * through here.
     */
    public void init(Context context) {
        MySettings settings = new MySettings(context);
        String cached = settings.getString(MySettings.STRING_KEY.EXTERNAL_RECIPE_SCRAPERS_V2);
        if (!cached.isEmpty()) {
            CacheV2 cacheV2 = CacheV2.fromJson(cached);
            recipeScrapers = cacheV2.getRecipeScrapers();
        }
        fetchFromServer(context);
    }

    /**
     * String.matches needs the whole URL to match a pattern, not just part of it, so a pattern
     * must cover the scheme and path as well as the host. It returns on the first match and gives
     * false for an empty list.
     */
    public boolean canScrape(String url) {
        for (RecipeScraperDto dto : recipeScrapers) {
            if (url.matches(dto.getUrlRegex())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a copy, so callers can change the returned list without touching the service's own
     * list.
     */
    public List<RecipeScraperDto> getRecipeScrapers() {
        return new ArrayList<>(recipeScrapers);
    }

    /**
     * A listId of zero or less sends the recipe to the default imported recipes list. The app UUID
     * from settings goes with the request.
     */
    public void scrape(Context context, String url, int listId, ScrapeCallback callback) {
        final MySettings mySettings = new MySettings(context);
        final String uuid = mySettings.getString(MySettings.STRING_KEY.APP_UUID);
        api.getRecipe(url, uuid).enqueue(new Callback<ScrapedRecipeDto>() {
            @Override
            public void onResponse(Call<ScrapedRecipeDto> call, Response<ScrapedRecipeDto> response) {
                Log.i("Scrape", "Response");
                // A success without a body has no recipe to store and goes to the error callback.
                if (response.isSuccessful() && response.body() != null) {
                    final ScrapedRecipeDto recipeDto = response.body();
                    // Retrofit on Android delivers this callback on the main thread. store does
                    // database writes and a blocking image download, so it runs on its own thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            store(context, recipeDto, listId, callback);
                        }
                    }).start();
                } else {
                    // The message carries the HTTP status, e.g. "Non success server response 404".
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.error(new Exception("Non success server response " + response.code()));
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ScrapedRecipeDto> call, final Throwable t) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.error(t);
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread. An exception from any insert step is mailed with the recipe URL
     * and the exception class, then passed to callback.error on the main thread.
     */
    private void store(Context context, ScrapedRecipeDto scrapedRecipeDto, int listId, final ScrapeCallback callback) {
        try {
            final ListEntry listEntry = executeInternal(context, scrapedRecipeDto, listId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.created(listEntry);
                }
            });
        } catch (Exception e) {
            MailHelper.sendInfoMail("import recipe " + scrapedRecipeDto.getUrl() + " other exception: " + e.getClass().getName() + " " + e.getMessage(), e);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.error(e);
                }
            });
        }
    }

    private void fetchFromServer(final Context context) {
        api.getSupportedUrlsV2().enqueue(new Callback<List<RecipeScraperDto>>() {
            @Override
            public void onResponse(Call<List<RecipeScraperDto>> call, Response<List<RecipeScraperDto>> response) {
                // An unsuccessful status is handled like a network failure: the current list stays
                // and a retry is scheduled.
                if (!response.isSuccessful()) {
                    retryFetchSupportedUrls(context);
                    return;
                }
                List<RecipeScraperDto> recipeScrapers = response.body();
                // A successful response without a body counts as no supported sites, and that
                // empty list is cached too, replacing any earlier one.
                if (recipeScrapers == null) recipeScrapers = new ArrayList<>();

                RecipeScrapeService.this.recipeScrapers = recipeScrapers;

                MySettings settings = new MySettings(context);
                final CacheV2 cacheV2 = new CacheV2();
                cacheV2.setRecipeScrapers(recipeScrapers);
                // This JSON form of CacheV2 is what init reads back on a later start.
                settings.setStringNow(MySettings.STRING_KEY.EXTERNAL_RECIPE_SCRAPERS_V2, cacheV2.asJson());
            }

            @Override
            public void onFailure(Call<List<RecipeScraperDto>> call, Throwable t) {
                retryFetchSupportedUrls(context);
            }
        });
    }

    /**
     * Waits 10 seconds on a new thread, then runs init again, which reloads the cache and issues a
     * new fetch. Each failed fetch schedules another, so attempts repeat every 10 seconds until
     * one succeeds. An interrupt during the wait ends the retries.
     */
    private void retryFetchSupportedUrls(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10000);
                    RecipeScrapeService.this.init(context);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The steps run in this order because later rows need the recipe id that insertIntoDatabase
     * assigns: the timer presets and ingredients point at listEntry.getId(), and the image file is
     * named by it.
     */
    private ListEntry executeInternal(Context context, ScrapedRecipeDto scrapedRecipeDto, int listId) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();

        // Example: a scrape with listId 0 looks up or creates the imported recipes list and uses
        // its id.
        if (listId <= 0) {
            listId = findDefaultImportListId(context, db);
        }

        ListEntry listEntry = new ListEntry(scrapedRecipeDto.getName(), listId);
        listEntry.setCooking(scrapedRecipeDto.getCooking());
        listEntry.setLink(scrapedRecipeDto.getUrl());
        listEntry.setNote(scrapedRecipeDto.getNote());
        listEntry.setPersons(scrapedRecipeDto.getServings());
        listEntry.setPreparationTime(scrapedRecipeDto.getPreparationTime());
        listEntry.setListId(listId);
        listEntry.insertIntoDatabase(db, false, false);

        // Every imported recipe gets two presets, "Timer 1" and "Timer 2", both at 0.
        TimerPreset timerPreset1 = new TimerPreset(0, listEntry.getId(), "Timer 1");
        TimerPreset timerPreset2 = new TimerPreset(0, listEntry.getId(), "Timer 2");
        timerPreset1.insertIntoDatabase(db);
        timerPreset2.insertIntoDatabase(db);

        for (ScrapedRecipeDto.Ingredient dto : scrapedRecipeDto.getIngredients()) {
            // Ingredients go into the shared ingredient list and are tied to their recipe by
            // setCopyOf below, not by list id.
            ListEntry ingredient = new ListEntry(dto.getName(), dto.getAmount(), dto.getAmountType(), Constants.INGREDIENT_LIST_ID, "");
            ingredient.setNote(dto.getNote());
            // Looks up an earlier entry with the same description, to copy its section and, when
            // possible, estimate a price.
            UsedEntry usedEntry = Util.readUsedEntry(context, ingredient.getDescription());
            if (usedEntry != null) {
                ingredient.setSection(usedEntry.getSection());
                // The price is scaled only when both entries use the same amount type and the
                // earlier amount is non-zero, which keeps the division finite. Example: earlier
                // amount 500, price per unit 0.01 and new amount 1000 give factor 2 and price
                // 0.02.
                if (ingredient.getAmountType() != null && ingredient.getAmountType().equals(usedEntry.getAmountType()) && usedEntry.getAmount() != 0) {
                    double factor = ingredient.getAmount() / usedEntry.getAmount();
                    ingredient.setPrice(usedEntry.getPricePerUnit() * factor);
                }
            }
            ingredient.setCopyOf(listEntry.getId());
            ingredient.insertIntoDatabase(db, false, false);
        }

        // The image is fetched synchronously on this worker thread. A missing or empty URL leaves
        // the recipe without an image, and a failed download does not stop the import.
        String imageUrl = scrapedRecipeDto.getImageUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            downloadImage(imageUrl, listEntry.getId());
            // Refreshes the image cache so views pick up the newly written file.
            ImageCache.getInstance().refresh();
        }

        db.close();
        database.close();
        return listEntry;
    }

    /**
     * Copies the image into the file for this entry id in chunks of up to 1024 bytes; read returns
     * -1 at end of stream, which ends the loop. Errors are logged or dropped rather than thrown,
     * so executeInternal carries on without the image.
     */
    private void downloadImage(String imageUrl, int entryID) {
        try {
            final URL url = new URL(imageUrl);
            final InputStream inputStream = url.openStream();
            final DataInputStream dis = new DataInputStream(inputStream);
            final byte[] buffer = new byte[1024];
            int length;

            // Both streams are closed when the copy ends or fails.
            try (dis; final FileOutputStream fos = new FileOutputStream(Util.createImageFile(entryID))) {
                while ((length = dis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            }
        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);
        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);
        } catch (SecurityException se) {
            Log.e("SYNC getUpdate", "security error", se);
        } catch (Exception e) {
        }
    }

    /**
     * Looks for a list named with the localized imported recipes string where Type is '1' and
     * State is '1', and takes the first matching row. If there is none, it creates a recipe list
     * of that name, so repeated imports with no list id collect in one list.
     */
    private int findDefaultImportListId(Context context, SQLiteDatabase db) {
        int listId;
        Cursor cursor = db.rawQuery("SELECT * FROM `Lists` WHERE `Type`='1' AND `Name`=? AND `State`=?", new String[]{context.getString(R.string.imported_recipes), "1"});
        if (cursor.moveToFirst()) {
            listId = cursor.getInt(cursor.getColumnIndex("ID"));
        } else {
            // insertIntoDatabase sets the new list's id, which is what this method returns.
            EntryList list = new EntryList(context.getString(R.string.imported_recipes), Constants.TYPE_RECIPE);
            list.insertIntoDatabase(db);
            listId = list.getId();
        }
        cursor.close();
        return listId;
    }

    public static RecipeScrapeService getInstance() {
        return instance;
    }

    /**
     * Gson writes this wrapper's only field, giving JSON of the form {"recipeScrapers":[...]}.
     * fromJson reads it back into the list that init installs.
     */
    private static class CacheV2 {

        private List<RecipeScraperDto> recipeScrapers;

        public static CacheV2 fromJson(String json) {
            return new Gson().fromJson(json, CacheV2.class);
        }

        public CacheV2() {
            this.recipeScrapers = new ArrayList<>();
        }

        public String asJson() {
            return new Gson().toJson(this);
        }

        public List<RecipeScraperDto> getRecipeScrapers() {
            return recipeScrapers;
        }

        public void setRecipeScrapers(List<RecipeScraperDto> recipeScrapers) {
            this.recipeScrapers = recipeScrapers;
        }
    }
}
