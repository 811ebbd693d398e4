/*
 * Robolectric tests that drive the screen listing recipe plans and the screen for one plan through
 * their views, menus and popups, then check the rows the adapters build and the rows left in the
 * SQLite database. The helpers read ids and write rows with plain SQL, and each one opens its own
 * Database and closes it again, so a test seeds its data before it builds an activity. AsyncTask
 * work is queued on a paused executor, so a test that starts background work must run that queue
 * and idle the main looper before it checks the outcome. The tests expect the seeded plans, slots,
 * recipes and shopping lists that the string resources name.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListActivity;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListsActivity;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.RecipeList;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.TextInputPopup;
import de.aldara.simpleshoppinglist.util.db.Database;

/** The recipe planner: the list of plans (RecipeListsActivity) and one plan (RecipeListActivity). */
@RunWith(RobolectricTestRunner.class)
public class RecipePlansTest {

    /**
     * JUnit makes a new instance for each test method, so both fields are fresh in every test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds every submitted task until runAll is called, which lets a test decide when background
     * work finishes.
     */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        // Routes AsyncTask work to the paused executor, so none of it runs until a test calls
        // background.runAll().
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Only test code sets the add-on as bought.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_RECIPE_LISTS, true);
    }

    // ---- helpers ----

    private int planId(String name) {
        // Filters by name and then keeps only an exact match. If several plans match exactly, the
        // last one wins. If none match, it returns 0, which the plan screen treats as a missing
        // plan.
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        int id = 0;
        for (RecipeList list : RecipeList.getFiltered(db, name))
            if (list.getName().equals(name)) id = list.getId();
        db.close();
        return id;
    }

    /**
     * Returns the first column of the first row, or 0 when the query yields no rows. This makes it
     * usable for COUNT(*) as well as for ids.
     */
    private int idOf(String sql, String... args) {
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        int id = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        db.close();
        return id;
    }

    /**
     * Arguments are bound positionally to the ? placeholders in sql.
     */
    private void write(String sql, Object... args) {
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    private int almondCakeId() {
        // The ID_List>0 condition picks the almond cake entry inside a real list rather than a row
        // with a negative list id.
        return idOf("SELECT ID FROM Entries WHERE Description=? AND ID_List>0", app.getString(R.string.almond_cake));
    }

    private void putIntoSlot(String slot, int recipeId, String freeText) {
        // INSERT ... SELECT adds one item to each slot whose Description equals slot. If no slot
        // matches, nothing is inserted. OrderInt is the number of items the slot already has, so
        // items are appended in call order: 0, 1, 2. A recipeId of 0 with a freeText makes a
        // free-text item.
        write("INSERT INTO RecipeListSubMappings (ID_RecipeListMapping, ID_Entry, FreeText, OrderInt) SELECT ID, ?, ?, "
                + "(SELECT COUNT(*) FROM RecipeListSubMappings WHERE ID_RecipeListMapping=RecipeListMappings.ID) "
                + "FROM RecipeListMappings WHERE Description=?", recipeId, freeText, slot);
    }

    private List<String> rowTexts(Activity activity) {
        // Builds a view for every adapter position, so rows that are not laid out on screen are
        // included too.
        ListView list = activity.findViewById(R.id.listView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(row(activity, i).toString());
        return texts;
    }

    /** One row as the list shows it: the title, then " [item]" for each item of a slot. */
    private RowView row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Passing null as the convertView makes the adapter build a fresh view, which shows its
        // current data.
        return new RowView(list.getAdapter().getView(position, null, list));
    }

    private RowView row(Activity activity, String title) {
        // Returns the first row whose title matches. Otherwise it fails the test with an
        // AssertionError.
        ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RowView row = row(activity, i);
            if (row.title().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Wraps one row view so tests can read the title, read the slot items and click child views by
     * id.
     */
    private static class RowView {
        final View view;

        RowView(View view) {
            this.view = view;
        }

        String title() {
            // Plan-list rows carry iab_title. Slot rows fall back to recipeMappingNameTextView.
            TextView title = view.findViewById(R.id.iab_title);
            if (title == null) title = view.findViewById(R.id.recipeMappingNameTextView);
            return title.getText().toString();
        }

        List<View> items() {
            ViewGroup container = view.findViewById(R.id.subMappingsContainer);
            List<View> items = new ArrayList<>();
            // Rows without a subMappingsContainer yield an empty list instead of failing.
            for (int i = 0; container != null && i < container.getChildCount(); i++)
                items.add(container.getChildAt(i));
            return items;
        }

        void click(int id) {
            View target = view.findViewById(id);
            // The visibility check makes a test fail when it clicks a button that the current mode
            // hides, for example an edit button outside edit mode.
            assertEquals(View.VISIBLE, target.getVisibility());
            target.performClick();
        }

        @Override
        public String toString() {
            // For a Monday slot holding the almond cake, this gives "Monday [Almond cake]", using
            // the localized strings.
            StringBuilder text = new StringBuilder(title());
            for (View item : items())
                text.append(" [").append(((TextView) item.findViewById(R.id.recipeSubMappingNameTextView)).getText()).append("]");
            return text.toString();
        }
    }

    /** Types into the open text popup and presses its OK button. */
    private static void answer(String text) {
        // Works on the newest dialog, and expects that dialog's custom view to be the EditText
        // itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the UI work posted by the OK handler, so the list is up to date before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private RecipeListsActivity plans() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(RecipeListsActivity.class).setup().get();
    }

    private RecipeListActivity plan(String name) {
        // Looks up the plan id by name, so it gets 0 when the name is unknown.
        return Robolectric.buildActivity(RecipeListActivity.class,
                RecipeListActivity.intentWithRecipeListId(app, planId(name))).setup().get();
    }

    private String week() {
        return app.getString(R.string.week_plan);
    }

    private String party() {
        return app.getString(R.string.birthday_party);
    }

    private String monday() {
        return app.getString(R.string.monday);
    }

    // ---- the list of plans ----

    @Test
    public void showsThePlansAndTheNewFeatureHintOnceToAnEarlierUser() {
        // Marking the old help as shown makes the app treat the user as an earlier user, who is
        // offered the new-feature hint.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, true);
        RecipeListsActivity plans = plans();
        assertEquals(List.of(week(), party()), rowTexts(plans));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.newFeature1).getVisibility());
        // A second, freshly built activity no longer shows the hint, so it appears only once.
        assertEquals(View.GONE, plans().findViewById(R.id.newFeature1).getVisibility());
    }

    @Test
    public void createsAPlan() {
        RecipeListsActivity plans = plans();
        // The add button opens a text popup, and the answer becomes the new plan's name, appended
        // last.
        plans.findViewById(R.id.add_floating_action_button).performClick();
        answer("Holidays");
        assertEquals(List.of(week(), party(), "Holidays"), rowTexts(plans));
    }

    @Test
    public void opensAPlan() {
        RecipeListsActivity plans = plans();
        // Clicking the row starts the plan screen by intent instead of opening it directly. The
        // test then builds that screen from the captured intent.
        row(plans, party()).view.performClick();
        Intent opened = shadowOf(plans).getNextStartedActivity();
        assertEquals(RecipeListActivity.class.getName(), opened.getComponent().getClassName());
        RecipeListActivity plan = Robolectric.buildActivity(RecipeListActivity.class, opened).setup().get();
        assertEquals(party(), plan.getTitle().toString());
        assertEquals(List.of(app.getString(R.string.starter), app.getString(R.string.main_dish), app.getString(R.string.dessert)),
                rowTexts(plan));
    }

    @Test
    public void longPressRenamesAPlanWithoutOpeningItAndAnEmptyNameKeepsTheOld() {
        RecipeListsActivity plans = plans();
        ListView list = plans.findViewById(R.id.listView);
        // Idling lets the ListView lay out its children, so getChildAt returns real rows.
        ShadowLooper.idleMainLooper();
        // The long press is consumed, so letting go does not also open the plan.
        assertTrue(list.getChildAt(1).performLongClick());
        answer("Garden party");
        assertEquals(List.of(week(), "Garden party"), rowTexts(plans));

        // An empty name is ignored and the old name stays.
        list.getChildAt(1).performLongClick();
        answer("");
        assertEquals(List.of(week(), "Garden party"), rowTexts(plans));
    }

    @Test
    public void editModeRenamesOnTheTitleAndDeletesAPlan() {
        RecipeListsActivity plans = plans();
        // Outside edit mode the delete button is gone.
        assertEquals(View.GONE, row(plans, week()).view.findViewById(R.id.delete_entry_button).getVisibility());
        // This menu item switches the screen into edit mode, where titles are clickable and the
        // delete buttons show.
        shadowOf(plans).clickMenuItem(R.id.action_edit_save);
        row(plans, week()).click(R.id.iab_title);
        answer("Next week");
        row(plans, party()).click(R.id.delete_entry_button);
        assertEquals(List.of("Next week"), rowTexts(plans));
    }

    @Test
    public void searchFiltersThePlans() {
        RecipeListsActivity plans = plans();
        // The first click opens the search field. The second click clears it and brings back the
        // full list.
        shadowOf(plans).clickMenuItem(R.id.action_search_clear);
        ((EditText) plans.findViewById(R.id.searchTextField)).setText("party");
        assertEquals(List.of(party()), rowTexts(plans));
        shadowOf(plans).clickMenuItem(R.id.action_search_clear);
        assertEquals(List.of(week(), party()), rowTexts(plans));
    }

    // ---- one plan ----

    @Test
    public void aPlanIdBelowOneClosesTheScreen() {
        // Only create() is called, because an id of 0 makes the activity finish during creation.
        RecipeListActivity plan = Robolectric.buildActivity(RecipeListActivity.class,
                RecipeListActivity.intentWithRecipeListId(app, 0)).create().get();
        assertTrue(plan.isFinishing());
    }

    @Test
    public void addsASlot() {
        RecipeListActivity plan = plan(party());
        // New slots are appended after the existing ones.
        plan.findViewById(R.id.add_floating_action_button).performClick();
        answer("Drinks");
        assertEquals(List.of(app.getString(R.string.starter), app.getString(R.string.main_dish), app.getString(R.string.dessert), "Drinks"),
                rowTexts(plan));
    }

    @Test
    public void putsARecipePickedFromACategoryIntoASlot() {
        RecipeListActivity plan = plan(week());
        // The add area opens a chooser. Item 0 picks a recipe through ListsActivity, and item 1
        // asks for free text.
        row(plan, monday()).click(R.id.addSubMappingContainer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The mode extra and the request code are both 765. The result handler depends on the
        // request code.
        assertEquals(765, pick.intent.getIntExtra("MODE", 0));
        assertEquals(765, pick.requestCode);

        // ListsActivity relays the recipe chosen in the category's recipes
        shadowOf(plan).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selectedRecipeId", almondCakeId()));

        assertEquals(monday() + " [" + app.getString(R.string.almond_cake) + "]", row(plan, monday()).toString());
    }

    @Test
    public void aCanceledOrEmptyPickAddsNothing() {
        RecipeListActivity plan = plan(week());
        row(plan, monday()).click(R.id.addSubMappingContainer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(plan).getNextStartedActivityForResult().intent;
        // A canceled result with null data and an OK result without selectedRecipeId must both
        // leave the slot empty.
        shadowOf(plan).receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(plan).receiveResult(pick, Activity.RESULT_OK, new Intent());
        assertEquals(monday(), row(plan, monday()).toString());
    }

    @Test
    public void putsFreeTextIntoASlotButNotEmptyText() {
        RecipeListActivity plan = plan(week());
        row(plan, monday()).click(R.id.addSubMappingContainer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        answer("Leftovers");
        row(plan, monday()).click(R.id.addSubMappingContainer);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // An empty free text adds no item.
        answer("");
        assertEquals(monday() + " [Leftovers]", row(plan, monday()).toString());
    }

    @Test
    public void opensTheRecipeOfAnItemButNotOfFreeText() {
        // Because of OrderInt, the free-text item comes first and the recipe second.
        putIntoSlot(monday(), 0, "Leftovers");
        putIntoSlot(monday(), almondCakeId(), null);
        RecipeListActivity plan = plan(week());
        List<View> items = row(plan, monday()).items();
        items.get(0).performClick();
        // Clicking a free-text item starts no activity.
        assertNull(shadowOf(plan).getNextStartedActivity());
        items.get(1).performClick();
        Intent opened = shadowOf(plan).getNextStartedActivity();
        // The extras are compared through their string form against the intent built by
        // RecipeActivity's own factory.
        assertEquals(RecipeActivity.Companion.createIntent(app, almondCakeId()).getExtras().toString(), opened.getExtras().toString());
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void editModeRenamesMovesAndDeletesSlots() {
        String starter = app.getString(R.string.starter), main = app.getString(R.string.main_dish), dessert = app.getString(R.string.dessert);
        putIntoSlot(main, 0, "Soup");
        RecipeListActivity plan = plan(party());
        // Move buttons are hidden until edit mode is on.
        assertEquals(View.GONE, row(plan, starter).view.findViewById(R.id.move_entry_down_button).getVisibility());
        shadowOf(plan).clickMenuItem(R.id.action_edit_save);

        row(plan, starter).click(R.id.recipeMappingNameTextView);
        answer("Snacks");
        // Trace: after the rename the order is Snacks, Main, Dessert. Moving Dessert up gives
        // Snacks, Dessert, Main. Moving Snacks down then gives Dessert, Snacks, Main.
        row(plan, dessert).click(R.id.move_entry_up_button);
        row(plan, "Snacks").click(R.id.move_entry_down_button);
        assertEquals(List.of(dessert, "Snacks", main + " [Soup]"), rowTexts(plan));

        // Only a slot without items can be deleted.
        assertEquals(View.INVISIBLE, row(plan, main).view.findViewById(R.id.deleteMappingButton).getVisibility());
        // Snacks holds no items, so its delete button is usable.
        row(plan, "Snacks").click(R.id.deleteMappingButton);
        assertEquals(List.of(dessert, main + " [Soup]"), rowTexts(plan));
    }

    @Test
    public void editModeMovesAndDeletesItems() {
        putIntoSlot(monday(), 0, "A");
        putIntoSlot(monday(), 0, "B");
        putIntoSlot(monday(), 0, "C");
        RecipeListActivity plan = plan(week());
        shadowOf(plan).clickMenuItem(R.id.action_edit_save);
        // Trace: A B C. Moving item 0 down gives B A C. Moving item 2 up gives B C A. Deleting
        // item 1 leaves B A. A freshly opened plan confirms that the order was stored.
        row(plan, monday()).items().get(0).findViewById(R.id.move_entry_down_button).performClick();
        row(plan, monday()).items().get(2).findViewById(R.id.move_entry_up_button).performClick();
        assertEquals(monday() + " [B] [C] [A]", row(plan, monday()).toString());
        row(plan, monday()).items().get(1).findViewById(R.id.deleteSubMappingButton).performClick();
        assertEquals(monday() + " [B] [A]", row(plan(week()), monday()).toString());
    }

    @Test
    public void copiesThePlan() {
        putIntoSlot(monday(), almondCakeId(), null);
        RecipeListActivity plan = plan(week());
        shadowOf(plan).clickMenuItem(R.id.action_copy_list);
        // The copy popup is prefilled with the plan name plus the copy suffix.
        assertEquals(week() + app.getString(R.string.copy_suffix), ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        answer("Next week");
        assertEquals(app.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
        // The open screen keeps showing the original plan. The copy gets identical slots and
        // items.
        assertEquals(week(), plan.getTitle().toString());
        assertEquals(rowTexts(plan), rowTexts(plan("Next week")));
        assertEquals(monday() + " [" + app.getString(R.string.almond_cake) + "]", row(plan("Next week"), monday()).toString());
    }

    @Test
    public void emptiesThePlanAndKeepsItsSlots() {
        putIntoSlot(monday(), almondCakeId(), null);
        putIntoSlot(monday(), 0, "Leftovers");
        RecipeListActivity plan = plan(week());
        shadowOf(plan).clickMenuItem(R.id.action_clear_recipes);
        // All seven slots stay in place. Only their items are removed.
        assertEquals(7, rowTexts(plan).size());
        assertEquals(monday(), row(plan, monday()).toString());
        // Every item is deleted, the free-text one included.
        assertEquals(0, idOf("SELECT COUNT(*) FROM RecipeListSubMappings"));
    }

    @Test
    public void sharesThePlanAsText() {
        String starter = app.getString(R.string.starter), main = app.getString(R.string.main_dish), dessert = app.getString(R.string.dessert);
        putIntoSlot(main, almondCakeId(), null);
        putIntoSlot(main, 0, "Salad");
        RecipeListActivity plan = plan(party());
        shadowOf(plan).clickMenuItem(R.id.action_share_recipe_list);
        Intent shared = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        // Expected layout: the plan name, then each slot indented by two spaces, with its items
        // below it prefixed by four spaces and "- ". Blank lines separate the slots.
        assertEquals(party() + "\n\n  " + starter + "\n\n  " + main + "\n    - " + app.getString(R.string.almond_cake)
                + "\n    - Salad\n\n  " + dessert, shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Sends the plan's ingredients to the list picked at this row of the list picker; returns the id it returned. */
    private int sendIngredientsToTheListAt(RecipeListActivity plan, int position) {
        // The menu id is spelled as it is declared in R.
        shadowOf(plan).clickMenuItem(R.id.action_recipe_list_ingedients_to_shopping_list);
        ShadowActivity.IntentForResult pick = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Here the mode extra and the request code are both 2.
        assertEquals(2, pick.intent.getIntExtra("MODE", 0));
        assertEquals(2, pick.requestCode);
        // A real ListsActivity is built from the captured intent, one of its rows is clicked, and
        // its result is handed back to the plan screen.
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, pick.intent).setup().get();
        ListView listView = lists.findViewById(R.id.shops_list_view);
        listView.getAdapter().getView(position, null, listView).performClick();
        shadowOf(plan).receiveResult(pick.intent, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        // Runs the queued background task, then idles the looper so its follow-up UI work, such as
        // the toast, happens.
        background.runAll();
        ShadowLooper.idleMainLooper();
        // Returns -1 when the picker's result has no RETURN_LIST_ID extra.
        return shadowOf(lists).getResultIntent().getIntExtra("RETURN_LIST_ID", -1);
    }

    @Test
    public void theAllEntriesRowIsNoListToSendIngredientsTo() {
        // Adds a second shopping list, so that row 0 of the picker is the all-entries row.
        write("INSERT INTO Lists (Name, Type, State) VALUES ('Market', 0, 1)");
        putIntoSlot(monday(), almondCakeId(), null);
        // That row returns id 0 and nothing is added: no toast appears and the demo list keeps its
        // entries.
        assertEquals(0, sendIngredientsToTheListAt(plan(week()), 0));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Only the three entries of the demo shopping list.
        assertEquals(3, idOf("SELECT COUNT(*) FROM Entries WHERE ID_List IN (SELECT ID FROM Lists WHERE Type=0)"));
    }

    @Test
    public void sendsAllIngredientsOfThePlanToAShoppingList() throws IOException {
        // The id of the example shop list, which receives the ingredients.
        int shop = idOf("SELECT ID FROM Lists WHERE Name=?", app.getString(R.string.example_shop));
        // An unchecked entry that matches an ingredient takes its amount; butter is kept out of "add all".
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        // The expected sugar amount of 230.0 is these 100 plus the sugar the plan adds to the same
        // entry.
        new ListEntry(app.getString(R.string.sugar), 100d, "g", shop, "").insertIntoDatabase(db, false, false);
        db.close();
        // Butter is marked as excluded from "add all", so it does not appear in the expected
        // entries.
        write("UPDATE Entries SET ExcludeInAddAll=1 WHERE ID_List=-1 AND Description=?", app.getString(R.string.butter));
        putIntoSlot(monday(), almondCakeId(), null);
        // The free-text item contributes no ingredients.
        putIntoSlot(monday(), 0, "Leftovers");
        // the eggs of the recipe have a picture, which their new entry takes along
        int recipeEggs = idOf("SELECT ID FROM Entries WHERE ID_List=-1 AND Description=?", app.getString(R.string.eggs));
        // Pictures are stored as "<entry id>_.jpg" in the picture directory and registered in the
        // ImageCache.
        File picture = new File(Paths.PICTURE_PATH, recipeEggs + "_.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ImageCache.getInstance().addOneFile(recipeEggs, picture);
        RecipeListActivity plan = plan(week());

        assertEquals(shop, sendIngredientsToTheListAt(plan, 0));
        int eggs = idOf("SELECT ID FROM Entries WHERE ID_List=? AND Description=?", "" + shop, app.getString(R.string.eggs));
        // The copied picture is named after the new entry's id.
        File copied = new File(Paths.PICTURE_PATH, eggs + "_.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copied.toPath()));
        // The files are removed once they have been read, so later tests start without them.
        ImageCache.getInstance().removeFile(recipeEggs);
        picture.delete();
        copied.delete();
        assertEquals(app.getString(R.string.ingredients_added_to_list), ShadowToast.getTextOfLatestToast());
        db = new Database(app).getReadableDatabase();
        // Ordering by ID lists the existing entries first: sugar keeps its row and only its amount
        // changes. Eggs, ground almonds and bitter almond extract follow as new rows.
        Cursor c = db.rawQuery("SELECT Description, Amount FROM Entries WHERE ID_List=? AND State=1 ORDER BY ID", new String[]{"" + shop});
        List<String> entries = new ArrayList<>();
        while (c.moveToNext()) entries.add(c.getString(0) + " " + c.getDouble(1));
        c.close();
        db.close();
        assertEquals(List.of(app.getString(R.string.strawberries) + " 500.0", app.getString(R.string.potatoes) + " 2.0",
                app.getString(R.string.water) + " 6.0", app.getString(R.string.sugar) + " 230.0",
                app.getString(R.string.eggs) + " 4.0", app.getString(R.string.ground_almonds) + " 250.0",
                app.getString(R.string.bitter_almond_extract) + " 3.0"), entries);
    }

    @Test
    public void aTextPopupTakesTheInputTypeItIsGiven() {
        // show(null) is enough to open the popup. The input type given to the builder must reach
        // the EditText.
        new TextInputPopup(plans()).inputType(InputType.TYPE_CLASS_NUMBER).show(null);
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getInputType());
    }
}
