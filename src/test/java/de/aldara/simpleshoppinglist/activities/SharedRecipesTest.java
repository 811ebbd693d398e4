/*
 * Checks two ways recipes reach ListsActivity: a link to a shared recipe, and text with a recipe
 * page address shared into the app. setUp makes background tasks run inline and grants the storage
 * permissions before any activity starts. When the flow succeeds, ListsActivity starts
 * RecipeActivity. startedRecipe takes that intent's RECIPE_ID and reads the saved name, ingredient
 * count and picture back from the database and the picture folder.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;
import de.aldara.simpleshoppinglist.util.db.Database;

/**
 * Recipes shared by link and recipe pages scraped, against the replacement server; the pages are
 * served by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRecipesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // background work runs at once; the results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both storage permissions are granted, because the picture that startedRecipe reads back
        // lies in external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The recipe the started RecipeActivity shows: name, ingredient count, picture file. */
    private Object[] startedRecipe(ListsActivity activity) throws Exception {
        // Consumes the next started activity, so a second call would see the one after it; it must
        // be RecipeActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), started.getComponent().getClassName());
        int id = started.getIntExtra("RECIPE_ID", -1);
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        // The subquery counts the recipe's ingredients, which are rows in list -1 whose CopyOf is
        // the recipe ID; the same ID fills both placeholders.
        Cursor c = db.rawQuery("SELECT Description, (SELECT COUNT(*) FROM Entries WHERE ID_List = -1 AND CopyOf = ?) FROM Entries WHERE ID = ?", new String[]{"" + id, "" + id});
        c.moveToFirst();
        // The picture file is named after the ID plus _.jpg, so recipe 7 would give 7_.jpg; a
        // missing file throws.
        Object[] recipe = {c.getString(0), c.getInt(1), Files.readAllBytes(new File(Paths.PICTURE_PATH, id + "_.jpg").toPath())};
        c.close();
        db.close();
        return recipe;
    }

    private ListsActivity share(String text) {
        // Turns on IAB_EXTERNAL_RECIPES, then sends the text as the EXTRA_TEXT of a plain-text
        // ACTION_SEND intent, as another app's share would.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES, true);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(ListsActivity.class, send).setup().get();
    }

    @Test
    public void unknownTokenFindsNoRecipe() {
        // The token unknown has no recipe behind it; after the looper runs, the newest alert
        // dialog must carry the no_recipe_found title.
        Robolectric.buildActivity(ListsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(TestServer.base() + "rezept/unknown"))).setup();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.no_recipe_found), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void recipePageSharedIntoTheAppIsScrapedIntoARecipe() throws Exception {
        Robolectric.buildActivity(ListsActivity.class).setup(); // the app starts: the supported sites load
        // Waits until the supported sites have loaded and accept the test page, so the share below
        // is made only once the page counts as scrapeable.
        TestServer.await(() -> RecipeScrapeService.getInstance().canScrape(TestServer.page("/cake.html")));
        // The address sits inside other text, so the app has to find it within the shared string.
        ListsActivity lists = share("Try this: " + TestServer.page("/cake.html"));
        // Scraping finishes asynchronously; the wait polls until an activity start is queued,
        // without consuming it.
        TestServer.await(() -> shadowOf(lists).peekNextStartedActivity() != null);
        Object[] scraped = startedRecipe(lists);
        assertEquals("Plum cake", scraped[0]);
        // The scraped page gives two ingredients and the picture the test server serves.
        assertEquals(2, scraped[1]);
        assertArrayEquals(TestServer.PICTURE, (byte[]) scraped[2]);
    }
}
