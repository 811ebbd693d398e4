/*
 * Robolectric tests of ListsActivity. It shows shopping lists (MODE 1), recipe categories (MODE
 * 0), or serves as a picker for other modes, along with its help overlays, the analytics question
 * and imports of recipe links. The @Before marks both helps as seen and grants storage permission,
 * so most tests start with no overlay or dialog in the way. Helpers launch the screen from an
 * intent, read each row's title, and insert or read Lists rows of a given type, 0 for lists and 1
 * for categories. Link imports finish asynchronously, so those tests poll with TestServer.await.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;


import org.junit.Before;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.model.CreateSharedRecipeDto;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class ListsActivityTest {

    /**
     * The base URL of the test server, used to build the app's own recipe links.
     */
    private final String server = TestServer.base();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void returningUser() {
        // Both help overlays were closed before, so neither help nor the analytics question shows;
        // writing pictures was allowed before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MySettings settings = new MySettings(context);
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, true);
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_CATS_SHOWN, true);
        settings.setBooleanNow(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED, true);
    }

    /**
     * setup() then an idle of the main looper, so the rows are loaded before the test reads them.
     */
    private ListsActivity launch(Intent intent) {
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private ListsActivity launch(int mode) {
        return launch(new Intent(context, ListsActivity.class).putExtra("MODE", mode));
    }

    /**
     * A newly bound row view for the position, whose listeners act on that list.
     */
    private static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.shops_list_view);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * The title text of every row, including the "all entries" row when it is shown.
     */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.shops_list_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) row(activity, i).findViewById(R.id.iab_title)).getText().toString());
        return rows;
    }

    /**
     * Menu items are read from the toolbar's menu, so their title and visibility reflect what the
     * activity set.
     */
    private static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idling after the click runs whatever the button posted, such as saving and refreshing the
     * rows.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The name dialog's custom view is a single EditText; its text is set, then confirmed.
     */
    private static void enterAndConfirm(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** The supported recipe sites, which the app loads at start. */
    private void loadScrapers() throws InterruptedException {
        RecipeScrapeService.getInstance().init(context);
        // The scrapers load asynchronously after init, so this waits until at least one is known.
        TestServer.await(() -> !RecipeScrapeService.getInstance().getRecipeScrapers().isEmpty());
    }

    private ListsActivity launchLink(String link) {
        return launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link), context, ListsActivity.class));
    }

    /**
     * Inserts a list of the given type and returns the id set by insertIntoDatabase.
     */
    private int addList(String name, int type) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        EntryList list = new EntryList(name, type);
        list.insertIntoDatabase(db);
        db.close();
        return list.getId();
    }

    /**
     * Sorted by name, so tests can compare against a fixed list.
     */
    private List<String> namesInDatabase(int type) {
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT `Name` FROM `Lists` WHERE `Type`=? ORDER BY `Name`", new String[]{"" + type});
        List<String> names = new ArrayList<>();
        while (c.moveToNext())
            names.add(c.getString(0));
        c.close();
        db.close();
        return names;
    }

    @Test
    public void showsListsAndCategoriesWithCountsAndTheAllRow() {
        addList("Weekly", 0);
        SQLiteDatabase db = new Database(context).getWritableDatabase();
        // Checking one Supermarket entry makes its counter read checked/total, 1/3. The all row
        // shows the same, since Weekly is empty.
        db.execSQL("UPDATE `Entries` SET `Checked`=1 WHERE `ID`=(SELECT MIN(`ID`) FROM `Entries` WHERE `ID_List`=(SELECT `ID` FROM `Lists` WHERE `Name`='Supermarket'))");
        db.close();

        ListsActivity lists = launch(1);
        assertEquals(context.getString(R.string.shopping_lists), lists.getTitle().toString());
        // Row 0 is the all-entries row, present here with two lists.
        assertEquals(Arrays.asList("All entries (1/3)", "Supermarket (1/3)", "Weekly (0/0)"), rows(lists));

        ListsActivity categories = launch(0);
        assertEquals(context.getString(R.string.recipe_categories), categories.getTitle().toString());
        // A category row shows only its recipe count.
        assertEquals(Arrays.asList("Cakes (1)"), rows(categories));
    }

    @Test
    public void theAddButtonCreatesAListOrACategory() {
        ListsActivity lists = launch(1);
        lists.findViewById(R.id.add_floating_action_button).performClick();
        enterAndConfirm("Weekly");
        assertEquals(Arrays.asList("Supermarket", "Weekly"), namesInDatabase(0));
        // The new list appears as the third row at once, without reopening the screen.
        assertEquals("Weekly (0/0)", rows(lists).get(2));
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast());

        ListsActivity categories = launch(0);
        categories.findViewById(R.id.add_floating_action_button).performClick();
        enterAndConfirm("Mum's soups");
        // A name with an apostrophe is stored unchanged.
        assertEquals(Arrays.asList("Cakes", "Mum's soups"), namesInDatabase(1));
    }

    @Test
    public void theLongPressMenuRenamesAndDeletesAList() {
        addList("Weekly", 0);
        ListsActivity lists = launch(1);

        // The "all entries" row has no menu.
        ShadowAlertDialog.reset();
        row(lists, 0).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        row(lists, 1).performLongClick();
        // Item 0 of the long-press menu renames, item 1 deletes without asking again.
        shadowOf(dialog()).clickOnItem(0);
        enterAndConfirm("Mum's market");
        assertEquals(Arrays.asList("Mum's market", "Weekly"), namesInDatabase(0));

        row(lists, 2).performLongClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Mum's market"), namesInDatabase(0));
        // With a single list left the all-entries row is gone, so only Mum's market is listed.
        assertEquals(Arrays.asList("Mum's market (0/3)"), rows(lists));
    }

    @Test
    public void editModeShowsDeleteButtonsAndRenamesOnTap() {
        ListsActivity lists = launch(1);
        // Entering edit mode turns the toggle's title to "view".
        lists.onOptionsItemSelected(menuItem(lists, R.id.action_edit_save));
        assertEquals(context.getString(R.string.view), menuItem(lists, R.id.action_edit_save).getTitle().toString());

        // With only Supermarket there is no all row, so row 0 is Supermarket.
        View supermarket = row(lists, 0);
        assertEquals(View.VISIBLE, supermarket.findViewById(R.id.delete_entry_button).getVisibility());
        // In edit mode a tap renames instead of opening the list.
        supermarket.performClick();
        enterAndConfirm("Market");
        assertEquals(Arrays.asList("Market"), namesInDatabase(0));

        // Deleting the last list leaves edit mode and shows the explanation.
        row(lists, 0).findViewById(R.id.delete_entry_button).performClick();
        assertTrue(namesInDatabase(0).isEmpty());
        assertEquals(View.VISIBLE, lists.findViewById(R.id.no_lists_explanation).getVisibility());
        assertEquals(context.getString(R.string.edit), menuItem(lists, R.id.action_edit_save).getTitle().toString());

        // Pickers have no edit mode.
        assertFalse(menuItem(launch(2), R.id.action_edit_save).isVisible());
    }

    @Test
    public void searchFiltersByNameAndBackLeavesIt() {
        addList("Weekly", 0);
        ListsActivity lists = launch(1);
        // The search item shows the search field.
        lists.onOptionsItemSelected(menuItem(lists, R.id.action_search_clear));
        EditText field = lists.findViewById(R.id.search_field);
        assertEquals(View.VISIBLE, field.getVisibility());

        // "eek" matches inside "Weekly"; Supermarket and the all row are filtered out.
        field.setText("eek");
        assertEquals(Arrays.asList("Weekly (0/0)"), rows(lists));

        // Back first closes the search and restores all three rows, without finishing the
        // activity.
        lists.onBackPressed();
        assertEquals(View.GONE, field.getVisibility());
        assertEquals(3, rows(lists).size());
        assertFalse(lists.isFinishing());
    }

    @Test
    public void pickersReturnTheTappedListOrCategory() {
        int weekly = addList("Weekly", 0);
        int soups = addList("Soups", 1);
        for (int mode : new int[]{2, 8, 1245, 1246, 7}) {
            ListsActivity picker = launch(mode);
            // Row 0 is the "all" row; row 2 is Weekly or Soups in name order.
            row(picker, 2).performClick();
            // A picker answers at once with the tapped list's id and finishes. Mode 7 picks among
            // categories, the others among lists.
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(mode == 7 ? soups : weekly, shadowOf(picker).getResultIntent().getIntExtra("RETURN_LIST_ID", -1));
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void recipePickersRelayTheResultOfTheCategoryScreen() {
        for (int mode : new int[]{3, 765}) {
            ListsActivity picker = launch(mode);
            // Both recipe pickers first show the categories.
            assertEquals(context.getString(R.string.select_category), picker.getTitle().toString());
            row(picker, 0).performClick();
            ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
            // Tapping a category opens EntriesActivity for a result, with the picker's mode as
            // both request code and MODE.
            assertEquals(EntriesActivity.class.getName(), opened.intent.getComponent().getClassName());
            assertEquals(mode, opened.requestCode);
            assertEquals(mode, opened.intent.getIntExtra("MODE", -1));

            // Leaving the category screen without a choice keeps the picker open.
            shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
            assertFalse(picker.isFinishing());

            row(picker, 0).performClick();
            opened = shadowOf(picker).getNextStartedActivityForResult();
            // The category screen's choice comes back as selectedRecipeId, and the picker passes
            // it on as its own result.
            Intent choice = new Intent().putExtra("selectedRecipeId", 1);
            shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_OK, choice);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra("selectedRecipeId", -1));
            assertTrue(picker.isFinishing());
        }
    }

    @Test
    public void anUnknownModeClosesTheScreen() {
        // A mode none of the cases handle finishes the screen right away.
        assertTrue(launch(42).isFinishing());
    }

    @Test
    public void aNewUserSeesTheHelpAndIsAskedAboutAnalytics() {
        MySettings settings = new MySettings(context);
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, false);
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_CATS_SHOWN, false);

        // a picker shows neither, so they don't cover the lists to pick from
        ListsActivity picker = launch(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, picker.findViewById(R.id.help_overlay_lists).getVisibility());

        // In list mode a new user is asked about analytics first, and accepting opts in.
        ListsActivity lists = launch(1);
        assertEquals(context.getString(R.string.analytics), shadowOf(dialog()).getTitle().toString());
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.ANALYTICS_OPTED_IN));

        View help = lists.findViewById(R.id.help_overlay_lists);
        assertEquals(View.VISIBLE, help.getVisibility());
        // The menu is held while the help shows.
        lists.onOptionsItemSelected(menuItem(lists, R.id.action_search_clear));
        assertEquals(View.GONE, lists.findViewById(R.id.search_field).getVisibility());
        // Tapping the overlay itself does not hide it; only its hide button does, and that records
        // the help as shown.
        help.performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        lists.findViewById(R.id.button_hide_listshelp).performClick();
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.HELP_LISTS_SHOWN));

        // Once a help was closed the question is not asked again; the categories' own help still shows.
        ShadowAlertDialog.reset();
        ListsActivity categories = launch(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The categories' help has its own hide button and flag.
        categories.findViewById(R.id.button_hide_catshelp).performClick();
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.HELP_CATS_SHOWN));
    }

    @Test
    public void readingTheAnalyticsTermsAsksAgainOnReturn() {
        // Both helps unseen, so the analytics question shows on start.
        new MySettings(context).setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, false);
        new MySettings(context).setBooleanNow(MySettings.BOOL_KEY.HELP_CATS_SHOWN, false);
        ActivityController<ListsActivity> controller =
                Robolectric.buildActivity(ListsActivity.class, new Intent(context, ListsActivity.class).putExtra("MODE", 1)).setup();
        AlertDialog question = dialog();
        // The neutral button opens the terms link instead of answering.
        press(question, AlertDialog.BUTTON_NEUTRAL);
        Intent terms = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Uri.parse(context.getString(R.string.terms_link)), terms.getData());

        ShadowAlertDialog.reset();
        // Returning to the screen asks the question again, since no answer was given.
        controller.pause().resume();
        assertEquals(context.getString(R.string.analytics), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void sharedTextWithoutASupportedLinkNamesTheSupportedSites() {
        // Shared text with no recognised link makes a dialog that lists the supported sites.
        Intent share = new Intent(context, ListsActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "no link here");
        launch(share);
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message, message.startsWith("The recipe could not be imported. Supported sites:"));
    }

    @Test
    public void aLinkThatIsNeitherASupportedSiteNorTheAppsOwnIsRefused() {
        Intent view = new Intent(context, ListsActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://elsewhere.example/getRecipe.php?id=1"));
        ListsActivity lists = launch(view);
        assertEquals("Recipe could not be imported", ShadowToast.getTextOfLatestToast());
        // A refused link never leaves the import progress overlay showing.
        assertEquals(View.GONE, lists.findViewById(R.id.progress_overlay_importrecipe).getVisibility());
    }

    @Test
    public void aSupportedSiteLinkThatCannotBeScrapedEndsWithAnError() throws Exception {
        // The external recipes add-on must be bought and the scrapers loaded, or the link would
        // not reach a scraper. The test expects this link to be treated as a supported site whose
        // page cannot be read, ending with the error toast.
        new MySettings(context).setBooleanNow(MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES, true);
        loadScrapers();
        ListsActivity lists = launchLink("https://127.0.0.1:1/none.html");
        TestServer.await(() -> context.getString(R.string.error_occured).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, lists.findViewById(R.id.progress_overlay_importrecipe).getVisibility());
    }

    @Test
    public void theAppsOwnRecipeLinksImportTheSharedRecipe() throws Exception {
        CreateSharedRecipeDto recipe = new CreateSharedRecipeDto("Apple pie", "", 20, 4, "Bake.", "", "Timer 1", 60,
                Arrays.asList(new CreateSharedRecipeDto.IngredientDto("Apples", 3, "", "", "")));
        // Shares a recipe on the test server through the old share API. The returned access token
        // is what the links carry.
        String token = ApiFactory.shareRecipeApi().shareRecipeOld("", "android", recipe, null).execute().body().getAccessToken();

        // Three link forms carrying the same token: the site's "rezept" path, getRecipe.php, and
        // the drecipe scheme. Each one imports the recipe and opens RecipeActivity.
        for (String link : new String[]{server + "rezept/" + token, server + "getRecipe.php?recipe=" + token, "drecipe://" + token}) {
            ListsActivity lists = launchLink(link);
            TestServer.await(() -> shadowOf(lists).peekNextStartedActivity() != null);
            assertEquals(RecipeActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
            assertEquals(View.GONE, lists.findViewById(R.id.progress_overlay_importrecipe).getVisibility());
        }
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        // Each of the three imports stores its own copy, so 3 Apples ingredient rows point at an
        // Apple pie entry through CopyOf.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM `Entries` WHERE `Description`='Apples' AND `CopyOf` IN "
                + "(SELECT `ID` FROM `Entries` WHERE `Description`='Apple pie')", null);
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        c.close();
        db.close();
    }

}
