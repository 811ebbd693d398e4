/*
 * Robolectric tests of EntriesActivity when it lists a recipe category, built on the demo category
 * "Cakes" and the shared helpers (open, controller, row, shown, count, exec, adapter) of
 * EntriesActivityShoppingTest. Each test drives the screen through its add dialog, row clicks,
 * long-press menu and share menu, and checks the result in the visible rows, the started intents,
 * the dialogs and toasts, and the rows of the SQLite database. Network steps go to TestServer and
 * are polled with TestServer.await until the asynchronous work shows up. Settings written with
 * setBooleanNow switch the add-ons and display options on within a test. The private helpers read
 * and seed the database directly, each opening and closing its own Database.
 */
package de.aldara.simpleshoppinglist.activities;

import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.adapter;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.controller;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.count;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.exec;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.open;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.row;
import static de.aldara.simpleshoppinglist.activities.EntriesActivityShoppingTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;
import de.aldara.simpleshoppinglist.util.db.Database;
import de.aldara.simpleshoppinglist.util.db.LocalDataSource;

/**
 * Runs under Robolectric so that views, dialogs, toasts, permissions and started intents can be
 * inspected through their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class EntriesActivityRecipesTest {

    /** The demo data: category "Cakes" (1) holding the recipe "Almond cake" (1) and its ingredients. */
    private static final int CAKES = 1;
    /**
     * The Robolectric application, used as the Context for strings, settings and every Database
     * opened here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ImageCache is reached through getInstance, so the file that the sharing test registers for
     * entry 1 is dropped here after each test.
     */
    @After
    public void removePicture() {
        ImageCache.getInstance().removeFile(1);
    }

    /**
     * Reads one column of the row with the given ID as text, for example remote("ID_List",
     * "Entries", 5) runs "SELECT ID_List FROM Entries WHERE ID=?" with "5"; the column and table
     * are pasted into the SQL and only the ID is bound.
     */
    private String remote(String column, String table, int id) {
        Database database = new Database(app);
        Cursor c = database.getReadableDatabase().rawQuery("SELECT " + column + " FROM " + table + " WHERE ID=?", new String[]{"" + id});
        // Callers pass IDs of rows that exist, since the value is read from the first result row.
        c.moveToFirst();
        // An Android cursor returns integer columns as text here too, which is why callers compare
        // the result against "" + CAKES.
        String value = c.getString(0);
        c.close();
        database.close();
        return value;
    }

    /**
     * Shares the category through the menu and the terms popup, and comes back from the opened
     * SharedListDetails, which it returns.
     */
    private Intent share(ActivityController<EntriesActivity> controller) throws InterruptedException {
        // Runs the share flow that both sharing tests need and waits for each step, because the
        // upload happens off the main thread.
        EntriesActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_share_list);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Peeking leaves the intent of the started details screen queued, so it can still be taken
        // at the end.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The recipe row counts as uploaded once it is marked Synced and carries a positive
        // RemoteId.
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID=1 AND Synced=1 AND RemoteId>0") == 1);
        // back from the details
        controller.pause().resume();
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID_List=-1 AND CopyOf=1 AND Synced=1 AND RemoteId>0") == 5);
        // Takes the queued intent off the stack, so later checks for started activities start
        // empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void insertRecipe(String name) {
        Database database = new Database(app);
        // Adds a recipe to "Cakes"; with the default order the rows show in insertion order after
        // the demo recipe.
        new ListEntry(name, CAKES).insertIntoDatabase(database.getWritableDatabase(), false, false);
        database.close();
    }

    /**
     * Creates a category and returns its ID, which the insert has set on the object by the time
     * getId is called.
     */
    private int newCategory(String name) {
        Database database = new Database(app);
        EntryList category = new EntryList(name, 1);
        category.insertIntoDatabase(database.getWritableDatabase());
        database.close();
        return category.getId();
    }

    /**
     * Opens the add dialog from the floating button and types the text without confirming it, so a
     * test can check the dialog's hints first.
     */
    private static AlertDialog addDialog(Activity activity, String text) {
        activity.findViewById(R.id.add_floating_action_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.entry_auto_complete_text)).setText(text);
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button posted, such as the list refresh or a
        // toast, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The long-press menu's item indexes used below are 0 to edit, 1 to move and 3 to delete.
     */
    private static void longPressAndChoose(Activity activity, int position, int item) {
        row(activity, position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void showsTheRecipesWithTheirPicturesInTheOrderTheSettingsSay() throws IOException {
        // a picture kept in the remote folder, where a synced category stores it
        File folder = new File(Paths.REMOTE_PICTURE_PATH);
        folder.mkdirs();
        new FileOutputStream(new File(folder, "cake.jpg")).close();
        // Only the demo recipe gets a picture, so the rows differ: a cropped picture in row 0 and
        // the grey camera placeholder in row 1.
        exec("UPDATE Entries SET RemotePicture='cake.jpg' WHERE ID=1");
        insertRecipe("Zucchini soup");
        insertRecipe("Apple pie");
        String almondCake = app.getString(R.string.almond_cake);

        // The second argument of open is the mode: 0 is plain browsing, while the pick tests below
        // use 765 and 3.
        EntriesActivity activity = open(CAKES, 0);
        assertEquals(Arrays.asList(almondCake, "Zucchini soup", "Apple pie"), shown(activity));
        ImageView picture = row(activity, 0).findViewById(R.id.entry_picture_imageview);
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertEquals(ImageView.ScaleType.CENTER_CROP, picture.getScaleType());
        ImageView placeholder = row(activity, 1).findViewById(R.id.entry_picture_imageview);
        assertEquals(R.drawable.camera_grey, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

        MySettings settings = new MySettings(app);
        settings.setBooleanNow(MySettings.BOOL_KEY.RecipeListsAlphabetical, true);
        settings.setBooleanNow(MySettings.BOOL_KEY.SHOW_BIG_CAMERA_PLACEHOLDER, false);
        // With alphabetical order on, "Apple pie" moves ahead of "Zucchini soup", and with the big
        // placeholder off, a recipe without a picture hides its image view.
        activity = open(CAKES, 0);
        assertEquals(Arrays.asList(almondCake, "Apple pie", "Zucchini soup"), shown(activity));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.entry_picture_imageview).getVisibility());

        settings.setBooleanNow(MySettings.BOOL_KEY.SHOW_RECIPE_IMAGES, false);
        // Category 0 lists the recipes of every category under the "all recipes" title; with
        // recipe images off, only the small marker shows that a picture exists.
        activity = open(0, 0);
        assertEquals(app.getString(R.string.all_recipes), activity.getTitle().toString());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.entry_picture_imageview).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.pictures_available_image).getVisibility());
    }

    @Test
    public void aNameCreatesAndOpensARecipeAndEmptyNamesOrForeignLinksCreateNothing() {
        EntriesActivity activity = open(CAKES, 0);
        // a shared category's link is no recipe link, and no recipe site serves it
        AlertDialog dialog = addDialog(activity, "https://example.org/category.php?accessKey=abc");
        assertEquals(View.GONE, dialog.findViewById(R.id.amount_extra).getVisibility());
        TextView info = dialog.findViewById(R.id.scrapeableRecipeInfoTextView);
        assertEquals(app.getString(R.string.recipe_link_unsupported), info.getText().toString());
        ok(dialog);
        assertEquals(app.getString(R.string.recipe_link_unsupported), ShadowToast.getTextOfLatestToast());

        // A blank name adds nothing: the demo recipe stays the category's only entry and no recipe
        // screen opens.
        ok(addDialog(activity, "  "));
        assertEquals(1, count("SELECT COUNT(*) FROM Entries WHERE ID_List=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = addDialog(activity, "drecipe://abc");
        info = dialog.findViewById(R.id.scrapeableRecipeInfoTextView);
        assertEquals(app.getString(R.string.recipe_link_shared), info.getText().toString());
        ((TextView) dialog.findViewById(R.id.entry_auto_complete_text)).setText("Soup");
        assertEquals(View.GONE, info.getVisibility());
        ok(dialog);
        // count is used here to read the ID of the single matching row, which must be positive.
        int soup = count("SELECT ID FROM Entries WHERE ID_List=1 AND Description='Soup'");
        assertTrue(soup > 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
        // The new recipe opens at once, with its ID in the RECIPE_ID extra.
        assertEquals(soup, opened.getIntExtra("RECIPE_ID", 0));
        // with its two timer presets, as an imported recipe has
        assertEquals(2, count("SELECT COUNT(*) FROM Timers WHERE ID_Entry=?", "" + soup));
    }

    @Test
    public void openEditDeleteAndMoveRecipes() {
        int soups = newCategory("Soups");
        insertRecipe("Zucchini soup");
        EntriesActivity activity = open(CAKES, 0);
        // A plain click in browsing mode opens the recipe screen for the clicked row, here the
        // demo recipe with ID 1.
        row(activity, 0).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("RECIPE_ID", 0));

        longPressAndChoose(activity, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, edit.findViewById(R.id.amount_extra).getVisibility());
        ((TextView) edit.findViewById(R.id.entry_auto_complete_text)).setText("Almond tart");
        ok(edit);
        assertEquals(Arrays.asList("Almond tart", "Zucchini soup"), shown(activity));

        longPressAndChoose(activity, 1, 1);
        // Moving asks ListsActivity for a target category, using MODE 7 and request code 7.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(7, pick.intent.getIntExtra("MODE", 0));
        assertEquals(7, pick.requestCode);
        // A cancelled pick leaves both recipes where they are; only RESULT_OK with RETURN_LIST_ID
        // moves the recipe.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, adapter(activity).getCount());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_LIST_ID", soups));
        assertEquals(Arrays.asList("Almond tart"), shown(activity));
        assertEquals(1, count("SELECT COUNT(*) FROM Entries WHERE ID_List=? AND Description='Zucchini soup'", "" + soups));

        // deleting a recipe takes its ingredients along
        longPressAndChoose(activity, 0, 3);
        assertEquals(0, adapter(activity).getCount());
        assertEquals(0, count("SELECT COUNT(*) FROM Entries WHERE ID_List=-1 AND CopyOf=1"));
    }

    @Test
    public void pickModesReturnTheRecipeOrRelayTheIngredientChoice() {
        // Mode 765 hides the add button, and a click returns the recipe's ID as selectedRecipeId
        // and finishes instead of opening it.
        EntriesActivity planner = open(CAKES, 765);
        assertEquals(View.GONE, planner.findViewById(R.id.add_floating_action_button).getVisibility());
        row(planner, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(planner).getResultCode());
        assertEquals(1, shadowOf(planner).getResultIntent().getIntExtra("selectedRecipeId", 0));
        assertTrue(planner.isFinishing());

        // Mode 3 opens DetailActivity for result with MODE 3 and the recipe ID, and passes its
        // RETURN_RECIPE_ID result back to its own caller before finishing.
        EntriesActivity picker = open(CAKES, 3);
        row(picker, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(3, detail.requestCode);
        assertEquals(3, detail.intent.getIntExtra("MODE", 0));
        assertEquals(1, detail.intent.getIntExtra("ID", 0));
        Intent choice = new Intent().putExtra("RETURN_RECIPE_ID", 1);
        shadowOf(picker).receiveResult(detail.intent, Activity.RESULT_OK, choice);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("RETURN_RECIPE_ID", 0));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void recipeLinksAreImportedIntoThisCategory() throws Exception {
        // a recipe shared by another install
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("recipeStr",
                "{\"name\":\"Pancakes\",\"ingredients\":[{\"name\":\"Flour\",\"amount\":200,\"unit\":\"g\"}]}").build();
        // Publishes a recipe on the test server the way another install would, and receives its
        // access token in the JSON reply.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(TestServer.base() + "api/recipe").post(body).build()).execute().body().string();
        // Keeps only the captured token, for example a reply {"accessToken":"xyz"} yields xyz.
        String token = reply.replaceAll(".*\"accessToken\":\"([^\"]+)\".*", "$1");

        EntriesActivity activity = open(CAKES, 0);
        // A rezept/ link on the server counts as a shared recipe; confirming it imports the recipe
        // into "Cakes" with its one ingredient and opens it.
        AlertDialog dialog = addDialog(activity, TestServer.base() + "rezept/" + token);
        assertEquals(app.getString(R.string.recipe_link_shared), ((TextView) dialog.findViewById(R.id.scrapeableRecipeInfoTextView)).getText().toString());
        ok(dialog);
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        int pancakes = shadowOf(activity).getNextStartedActivity().getIntExtra("RECIPE_ID", 0);
        assertEquals("" + CAKES, remote("ID_List", "Entries", pancakes));
        assertEquals("Pancakes", remote("Description", "Entries", pancakes));
        assertEquals(1, count("SELECT COUNT(*) FROM Entries WHERE ID_List=-1 AND CopyOf=? AND Description='Flour'", "" + pancakes));

        // An unknown token ends in the "no recipe found" dialog rather than a new entry.
        ok(addDialog(activity, TestServer.base() + "rezept/unknown"));
        TestServer.await(() -> app.getString(R.string.no_recipe_found).equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

        // a supported site (the app loaded them at start), scraped into this category behind the add-on
        String cake = TestServer.page("/cake.html");
        // The scrape service knows the supported sites only after it has loaded them, so the test
        // waits until it accepts the page's URL.
        TestServer.await(() -> RecipeScrapeService.getInstance().canScrape(cake));
        dialog = addDialog(activity, cake);
        assertEquals(app.getString(R.string.recipe_link_scrapeable), ((TextView) dialog.findViewById(R.id.scrapeableRecipeInfoTextView)).getText().toString());
        ok(dialog);
        // Without the external-recipes add-on the import stops at the "not available" dialog;
        // turning the flag on lets the same link be scraped into "Plum cake".
        assertEquals(app.getString(R.string.funciton_not_availavle), "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES, true);
        ok(addDialog(activity, cake));
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        int plumCake = shadowOf(activity).getNextStartedActivity().getIntExtra("RECIPE_ID", 0);
        assertEquals("" + CAKES, remote("ID_List", "Entries", plumCake));
        assertEquals("Plum cake", remote("Description", "Entries", plumCake));
        // a page with no recipe: the overlay goes and the error shows
        ok(addDialog(activity, TestServer.page("/plain.html")));
        View overlay = activity.findViewById(R.id.progress_overlay_importrecipe);
        // The import overlay must disappear before the error toast is checked, or the test would
        // race the failed scrape.
        TestServer.await(() -> overlay.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingACategoryIsAnAddOnSendsItsRecipesAndShowsTheLink() throws Exception {
        ActivityController<EntriesActivity> controller = controller(CAKES, 0);
        // Without the sync add-on, sharing shows the "not available" dialog before any upload
        // starts.
        shadowOf(controller.get()).clickMenuItem(R.id.action_share_list);
        assertEquals(app.getString(R.string.funciton_not_availavle), "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A small picture file for recipe 1 in the local picture folder, registered in the image
        // cache so the share uploads it with the recipe.
        File picture = new File(Paths.PICTURE_PATH, "1_.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0});
        }
        ImageCache.getInstance().addOneFile(1, picture);

        Intent details = share(controller);
        // After sharing, the details screen opens for the category with MODE 0.
        assertEquals(SharedListDetails.class.getName(), details.getComponent().getClassName());
        assertEquals(CAKES, details.getIntExtra("ID", 0));
        assertEquals(0, details.getIntExtra("MODE", 1));

        // the picture went up with the recipe; kept on the server, the row fetches it back
        String pictureName = remote("RemotePicture", "Entries", 1);
        File fetched = new File(Paths.REMOTE_PICTURE_PATH, pictureName);
        // Deleting the local copy and reopening the category makes the picture row download it
        // from the server again.
        assertTrue(fetched.delete());
        open(CAKES, 0);
        TestServer.await(fetched::exists);
    }

    @Test
    public void aCategorySubscribedFromItsLinkGetsItsRecipesBySync() throws Exception {
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        ActivityController<EntriesActivity> controller = controller(CAKES, 0);
        share(controller);
        // The category's RemoteKey is what the share link carries.
        String key = remote("RemoteKey", "Lists", CAKES);
        // an ingredient deleted after its upload: the next sync sends the deletion
        LocalDataSource source = new LocalDataSource(new Database(app));
        // The first ingredient of the demo recipe is deleted after its upload; its row stays and
        // is marked Synced again once the next sync has sent the deletion.
        ListEntry deleted = source.getIngredientsForRecipe(1).get(0);
        source.deleteIngredient(deleted);
        controller.pause().resume();
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID=? AND Synced=1", "" + deleted.getId()) == 1);
        // the other install: no local copy of the category
        Database database = new Database(app);
        // Hard-deleting the local category leaves this install without a copy, so it acts as a
        // second install that only knows the link.
        Cursor c = database.getReadableDatabase().rawQuery("SELECT * FROM Lists WHERE ID=1", null);
        c.moveToFirst();
        new EntryList(c, null).hardDelete(database.getWritableDatabase());
        c.close();
        database.close();

        // The subscribe screen receives the share link as an ACTION_VIEW intent, and its
        // confirmation dialog starts the subscription.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(TestServer.base() + "category.php?accessKey=" + key)).setClass(app, SubscribeCategoryActivity.class);
        Robolectric.buildActivity(SubscribeCategoryActivity.class, link).setup();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The subscription is done once a category with that key is stored with State 1; its new
        // local ID is read next.
        TestServer.await(() -> count("SELECT COUNT(*) FROM Lists WHERE RemoteKey=? AND State=1", key) == 1);
        int subscribed = count("SELECT ID FROM Lists WHERE RemoteKey=?", key);

        EntriesActivity activity = open(subscribed, 0);
        TestServer.await(() -> shown(activity).contains(app.getString(R.string.almond_cake)));
        int recipe = adapter(activity).getEntry(0).getId();
        // The subscribed recipe gets four ingredients: the five uploaded minus the one deleted
        // above.
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID_List=-1 AND CopyOf=?", "" + recipe) == 4);
    }
}
