/*
 * Robolectric tests that drive EntriesActivity on the demo shopping list by clicking its rows,
 * dialogs and menu items, then check both the adapter's rows and the Entries table. The static
 * helpers build the activity from an intent carrying "ID" and "MODE" and idle the main looper.
 * They also read or write the database through a fresh Database that is closed after each use.
 * They are package-private, so other test classes in the package can call them. Picker and speech
 * results are fed back through the shadow activity's receiveResult, as if the started screen had
 * answered. The sharing tests talk to TestServer and poll with TestServer.await, because syncing
 * completes off the main thread.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.adapters.ListEntryAdapter;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class EntriesActivityShoppingTest {

    /** The demo data: category "Cakes" (1) with recipe 1, shopping list "Supermarket" (2). */
    private static final int SHOP = 2;
    /**
     * The application Robolectric creates for each test, used for string resources and for opening
     * Database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper
     * afterwards runs any work the activity posted, so views and the adapter are filled before a
     * test reads them. The controller is returned so a test can call pause().resume() to rerun
     * what the activity does when it comes back to the foreground.
     */
    static ActivityController<EntriesActivity> controller(int id, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EntriesActivity.class).putExtra("ID", id).putExtra("MODE", mode);
        ActivityController<EntriesActivity> controller = Robolectric.buildActivity(EntriesActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Shorthand for tests that never need to pause or resume the activity.
     */
    static EntriesActivity open(int id, int mode) {
        return controller(id, mode).get();
    }

    /**
     * Returns the int in the first column of the first row, so it suits SELECT COUNT(*) queries,
     * which always yield one row. The Database is opened per call, so each call sees whatever the
     * activity has committed so far. The sharing tests poll this inside TestServer.await.
     */
    static int count(String sql, String... args) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        Cursor c = database.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        database.close();
        return count;
    }

    /**
     * Reads the RemoteKey stored on the list's row after sharing. The list row must exist, because
     * the first row is read without a check.
     */
    private String remoteKey(int listId) {
        Database database = new Database(app);
        Cursor c = database.getReadableDatabase().rawQuery("SELECT RemoteKey FROM Lists WHERE ID=?", new String[]{"" + listId});
        c.moveToFirst();
        String key = c.getString(0);
        c.close();
        database.close();
        return key;
    }

    /** Shares the list through the menu and the terms popup; returns the opened SharedListDetails. */
    private Intent share(EntriesActivity activity) throws InterruptedException {
        // Opens the share flow from the menu. The add-on must already be marked bought, otherwise
        // the dialog shown is the "not available" one and has no terms to confirm.
        shadowOf(activity).clickMenuItem(R.id.action_share_list);
        // The positive button of the terms popup accepts the terms and starts the upload.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // SharedListDetails starts only after the server answers, so this polls instead of
        // asserting at once.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so later peeks in the same test see only
        // activities started afterwards.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The adapter behind the entries ListView, cast so tests can read ListEntry objects by
     * position.
     */
    static ListEntryAdapter adapter(Activity activity) {
        return (ListEntryAdapter) ((ListView) activity.findViewById(R.id.entries_list_view)).getAdapter();
    }

    /**
     * Binds a new view for the position with no view to reuse. It reflects the adapter's current
     * data even when the ListView has not laid out again. Tests click children of this view to act
     * on that entry.
     */
    static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.entries_list_view);
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * Descriptions in adapter order. Section headers belong to rows and are not separate items, so
     * this lists entries only.
     */
    static List<String> shown(Activity activity) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getCount(); i++)
            result.add(adapter(activity).getEntry(i).getDescription());
        return result;
    }

    /**
     * Runs one write statement with bound arguments. Tests use it to prepare data before opening
     * the activity or behind its back.
     */
    static void exec(String sql, Object... args) {
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.getWritableDatabase().execSQL(sql, args);
        database.close();
    }

    /**
     * Only rows with State=1 are returned, ordered by ID. The result is stable, so a test can
     * compare it with assertEquals against a fixed list.
     */
    private List<String> entriesOf(int listId) {
        List<String> result = new ArrayList<>();
        Database database = new Database(app);
        Cursor c = database.getReadableDatabase().rawQuery("SELECT Description FROM Entries WHERE ID_List=? AND State=1 ORDER BY ID", new String[]{"" + listId});
        while (c.moveToNext())
            result.add(c.getString(0));
        c.close();
        database.close();
        return result;
    }

    /**
     * Builds a ListEntry from the first State=1 row with that description. Tests use it to check
     * what the activity stored, independent of the adapter.
     */
    private ListEntry entry(String description) {
        Database database = new Database(app);
        Cursor c = database.getReadableDatabase().rawQuery("SELECT * FROM Entries WHERE Description=? AND State=1", new String[]{description});
        c.moveToFirst();
        ListEntry entry = new ListEntry(c);
        c.close();
        database.close();
        return entry;
    }

    /**
     * Inserts a list of type 0, the same type as the demo's "Supermarket" in ListsActivityTest,
     * and optionally one entry. The entry is added right after insertIntoDatabase, because the
     * list's id is only read from getId() after that call.
     */
    private int newList(String name, String entry) {
        Database database = new Database(app);
        SQLiteDatabase db = database.getWritableDatabase();
        EntryList list = new EntryList(name, 0);
        list.insertIntoDatabase(db);
        if (entry != null)
            new ListEntry(entry, list.getId()).insertIntoDatabase(db, false, false);
        database.close();
        return list.getId();
    }

    /**
     * The AlertDialog most recently shown in this test, tracked by Robolectric's shadow.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Writes text into one field of a dialog's layout, as typing would.
     */
    private static void type(AlertDialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /**
     * A long press on a row opens an item chooser. The tests pick 0 for edit, 1 for move and 2 for
     * copy, as the intents that follow show.
     */
    private static void longPressAndChoose(Activity activity, int position, int item) {
        row(activity, position).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * The filter a row or swatch is expected to carry for a colour index.
     * PorterDuffColorFilter.equals compares colour and mode, so assertEquals works on it.
     */
    private static PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(Constants.colors[color], PorterDuff.Mode.MULTIPLY);
    }

    /**
     * The result a ListsActivity picker returns for the tapped list.
     */
    private static Intent picked(int listId) {
        return new Intent().putExtra("RETURN_LIST_ID", listId);
    }

    @Test
    public void showsEntriesUnderSectionsInTheListsOrderAndAllListsWithTheirNames() {
        exec("UPDATE SectionsWeights SET Weight=10 WHERE ID_List=? AND Section=?", SHOP, app.getString(R.string.beverages));
        // A second list whose only entry is also in beverages checks that the all-entries view
        // groups by section across lists.
        newList("Bakery", "Bread");
        exec("UPDATE Entries SET Section=? WHERE Description='Bread'", app.getString(R.string.beverages));

        EntriesActivity activity = open(SHOP, 1);
        assertEquals("Supermarket", activity.getTitle().toString());
        assertEquals(Arrays.asList(app.getString(R.string.strawberries), app.getString(R.string.potatoes), app.getString(R.string.water)), shown(activity));
        // Only the first row of a section shows its header. Row 1 is in the same section, so its
        // header is GONE.
        TextView header = row(activity, 0).findViewById(R.id.category_text);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(app.getString(R.string.fruit_vegetable), header.getText().toString());
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.category_text).getVisibility());
        assertEquals(app.getString(R.string.beverages), ((TextView) row(activity, 2).findViewById(R.id.category_text)).getText().toString());

        // ID 0 opens the entries of every list: the three demo entries plus Bread, hence 4 rows.
        EntriesActivity all = open(0, 1);
        assertEquals(app.getString(R.string.all_entries), all.getTitle().toString());
        assertEquals(4, adapter(all).getCount());
        List<String> titles = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // In the all-entries view each title carries its list's name in parentheses.
            titles.add(((TextView) row(all, i).findViewById(R.id.iab_title)).getText().toString());
            header = row(all, i).findViewById(R.id.category_text);
            if (header.getVisibility() == View.VISIBLE)
                headers.add(header.getText().toString());
        }
        assertTrue(titles.contains("Bread (Bakery)"));
        assertTrue(titles.contains(app.getString(R.string.water) + " (Supermarket)"));
        // the lists order their sections differently, yet each section is one group
        assertEquals(Arrays.asList(app.getString(R.string.beverages), app.getString(R.string.fruit_vegetable)), headers);
    }

    @Test
    public void addDialogSplitsFillsFromEarlierEntriesReopensAndIgnoresAnEmptyDescription() {
        // "Milk and Yoghurt" is saved as two entries, and the comma in "1,5" is read as 1.5, as
        // the asserts below show.
        EntriesActivity activity = open(SHOP, 1);
        activity.findViewById(R.id.add_floating_action_button).performClick();
        AlertDialog dialog = latestDialog();
        type(dialog, R.id.entry_auto_complete_text, "Milk and Yoghurt");
        type(dialog, R.id.amount_text, "2");
        type(dialog, R.id.amount_type_text, "l");
        type(dialog, R.id.section_auto_text, "Dairy");
        type(dialog, R.id.price_text, "1,5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that saves the entries and reopens the add dialog.
        ShadowLooper.idleMainLooper();

        assertTrue(shown(activity).containsAll(Arrays.asList("Milk", "Yoghurt")));
        ListEntry milk = entry("Milk");
        assertEquals(SHOP, milk.getListId());
        assertEquals(2.0, milk.getAmount(), 0.001);
        assertEquals("l", milk.getAmountType());
        assertEquals("Dairy", milk.getSection());
        assertEquals(1.5, milk.getPrice(), 0.001);

        // REOPEN_ADD_DIALOG: a new dialog, whose suggestions now know "Milk" and fill from it
        AlertDialog again = latestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        AutoCompleteTextView name = again.findViewById(R.id.entry_auto_complete_text);
        // The suggestions must not be empty, or picking suggestion 0 below would have nothing to
        // fill from.
        assertTrue(name.getAdapter().getCount() > 0);
        name.setText("Milk");
        // Picking suggestion 0 for "Milk" fills section and unit from the saved Milk entry.
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Dairy", ((TextView) again.findViewById(R.id.section_auto_text)).getText().toString());
        assertEquals("l", ((TextView) again.findViewById(R.id.amount_type_text)).getText().toString());
        // a later pick prices by itself alone: juice has no amount to scale its price by
        exec("INSERT INTO UsedEntries (Name, AmountType, Amount, PricePerUnit) VALUES ('Juice', 'l', 0, 5)");
        name.setText("Juice");
        name.getOnItemClickListener().onItemClick(null, null, 0, 0);
        type(again, R.id.amount_text, "4");
        // The price stays 5.0 after the amount is set to 4.
        assertEquals("5.0", ((TextView) again.findViewById(R.id.price_text)).getText().toString());

        // A description of only spaces counts as empty.
        name.setText("   ");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 5 means the three demo entries plus Milk and Yoghurt, so nothing was added.
        assertEquals(5, entriesOf(SHOP).size());
        // No new dialog was opened, so the same dialog remains the latest.
        assertSame(again, latestDialog());

        // With extended adding off, the add dialog hides its amount fields.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.EXTENDED_ADDING, false);
        activity.findViewById(R.id.add_floating_action_button).performClick();
        assertEquals(View.GONE, latestDialog().findViewById(R.id.amount_extra).getVisibility());
    }

    @Test
    public void voiceInputAddsTheSpokenEntries() {
        EntriesActivity activity = open(SHOP, 1);
        // A long press on the add button starts speech recognition for a result, with request code
        // 5.
        activity.findViewById(R.id.add_floating_action_button).performLongClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(5, speech.requestCode);
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("bread and butter", "bred and butter"));
        // Two alternatives are returned. Only the first is used, split into "bread" and "butter",
        // so "bred" is never added.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertTrue(entriesOf(SHOP).containsAll(Arrays.asList("bread", "butter")));
        assertFalse(entriesOf(SHOP).contains("bred"));

        // a device without a speech recognizer shows the error instead
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.add_floating_action_button).performLongClick();
        assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingStoresTheStateAndAutoDeleteEmptiesAFullyCheckedList() {
        EntriesActivity activity = open(SHOP, 1);
        int id = adapter(activity).getEntry(0).getId();
        // Tapping the checkbox container toggles the entry's checked state.
        row(activity, 0).findViewById(R.id.entry_checkbox_container).performClick();
        assertTrue(adapter(activity).getEntry(0).isChecked());
        row(activity, 0).findViewById(R.id.entry_checkbox_container).performClick();
        // The second tap unchecks the entry. The result is read back from the database, not from
        // the adapter.
        assertFalse(entry(adapter(activity).getEntry(0).getDescription()).isChecked());
        // The entry is still at position 0, so checking and unchecking did not move it.
        assertEquals(id, adapter(activity).getEntry(0).getId());

        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.AUTO_DELETE_LIST, false);
        // With auto delete off, checking every row keeps all three entries.
        for (int i = 0; i < 3; i++)
            row(activity, i).findViewById(R.id.entry_checkbox_container).performClick();
        assertEquals(3, entriesOf(SHOP).size());

        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.AUTO_DELETE_LIST, true);
        // Unchecking and rechecking the last row makes the list fully checked again while auto
        // delete is on. That leaves no State=1 entries and an empty adapter.
        row(activity, 2).findViewById(R.id.entry_checkbox_container).performClick();
        row(activity, 2).findViewById(R.id.entry_checkbox_container).performClick();
        assertEquals(0, entriesOf(SHOP).size());
        assertEquals(0, adapter(activity).getCount());
    }

    @Test
    public void editDeleteColourMarkAndReorderThroughTheRows() {
        // rows: water (Beverages), then strawberries and potatoes (Fruit & vegetables)
        exec("UPDATE Entries SET MarkColor=1 WHERE Description=?", app.getString(R.string.strawberries));
        EntriesActivity activity = open(SHOP, 1);
        // Item 0 of the long-press chooser opens the edit dialog for the row.
        longPressAndChoose(activity, 0, 0);
        AlertDialog edit = latestDialog();
        type(edit, R.id.entry_auto_complete_text, "Sparkling water");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sparkling water", shown(activity).get(0));

        // Edit mode shows each row's mark circle, move button and delete button.
        shadowOf(activity).clickMenuItem(R.id.action_edit_save);
        View row = row(activity, 0);
        // Tapping the mark circle fills the row's pictures container with one swatch per colour.
        row.findViewById(R.id.mark_color_circle).performClick();
        // each swatch, and each row's mark, keeps its own colour
        LinearLayout swatches = row.findViewById(R.id.entry_pictures_container);
        // The swatches run in reverse order: child 0 carries the last colour and the last child
        // carries colour 0.
        assertEquals(tint(Constants.colors.length - 1), swatches.getChildAt(0).getBackground().getColorFilter());
        assertEquals(tint(0), swatches.getChildAt(Constants.colors.length - 1).getBackground().getColorFilter());
        swatches.getChildAt(0).performClick();
        // Picking the first swatch stores colour index 3 on the entry.
        assertEquals(3, entry("Sparkling water").getColor());
        assertEquals(tint(3), row(activity, 0).findViewById(R.id.mark_color_circle).getBackground().getColorFilter());
        // The strawberries row keeps its own mark colour 1, so picking a colour changed only one
        // row.
        assertEquals(tint(1), row(activity, 1).findViewById(R.id.mark_color_circle).getBackground().getColorFilter());

        // Moving strawberries down swaps it with potatoes inside their section.
        row(activity, 1).findViewById(R.id.moveDownButton).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.potatoes), app.getString(R.string.strawberries)), shown(activity).subList(1, 3));

        row(activity, 0).findViewById(R.id.delete_entry_button).performClick();
        assertEquals(Arrays.asList(app.getString(R.string.potatoes), app.getString(R.string.strawberries)), shown(activity));
        assertFalse(entriesOf(SHOP).contains("Sparkling water"));
    }

    @Test
    public void moveAndCopyEntriesThroughTheListPicker() throws IOException {
        // Bakery starts empty, so after the move it holds exactly the moved entry.
        int bakery = newList("Bakery", null);
        EntriesActivity activity = open(SHOP, 1);
        String first = shown(activity).get(0);
        // the moved entry takes its picture along
        File picture = new File(Paths.PICTURE_PATH, entry(first).getId() + "_.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        ImageCache.getInstance().addOneFile(entry(first).getId(), picture);

        // Moving asks ListsActivity for a target with MODE 2 and request code 2.
        longPressAndChoose(activity, 0, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.intent.getIntExtra("MODE", 0));
        assertEquals(2, pick.requestCode);
        // a picker left without choosing, or the "all entries" row, changes nothing
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(0));
        // After the cancelled result and the result for list 0, SHOP still has all three entries.
        assertEquals(3, entriesOf(SHOP).size());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(bakery));
        assertEquals(Arrays.asList(first), entriesOf(bakery));
        assertFalse(entriesOf(SHOP).contains(first));
        // The entry's id is read again after the move, so the check holds whether or not moving
        // changes the id.
        File moved = new File(Paths.PICTURE_PATH, entry(first).getId() + "_.jpg");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(moved.toPath()));
        // Removes the picture the test wrote outside the database.
        moved.delete();

        String second = shown(activity).get(0);
        longPressAndChoose(activity, 0, 2);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8, pick.intent.getIntExtra("MODE", 0));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(bakery));
        assertEquals(Arrays.asList(first, second), entriesOf(bakery));
        assertTrue(entriesOf(SHOP).contains(second));

        // Checks the remaining first row (second), so only it is copied by "copy checked entries".
        row(activity, 0).findViewById(R.id.entry_checkbox_container).performClick();
        int checkedCopy = newList("Checked", null);
        shadowOf(activity).clickMenuItem(R.id.action_copy_checked_entries);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // Copying checked entries asks the picker with MODE 1246.
        assertEquals(1246, pick.intent.getIntExtra("MODE", 0));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(checkedCopy));
        assertEquals(Arrays.asList(second), entriesOf(checkedCopy));

        int allCopy = newList("All", null);
        shadowOf(activity).clickMenuItem(R.id.action_copy_all_entries);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // Copying all entries asks the picker with MODE 1245. The two entries still in SHOP land
        // in the new list.
        assertEquals(1245, pick.intent.getIntExtra("MODE", 0));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked(allCopy));
        assertEquals(2, entriesOf(allCopy).size());
    }

    @Test
    public void tapOpensTheEntrysDetails() {
        EntriesActivity activity = open(SHOP, 1);
        int id = adapter(activity).getEntry(1).getId();
        // Tapping a row, outside edit mode, opens its details.
        row(activity, 1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getIntExtra("ID", 0));
        assertEquals(1, detail.getIntExtra("MODE", 0));
        // The default true would make the assert fail unless the activity sets IS_INGREDIENT to
        // false explicitly.
        assertFalse(detail.getBooleanExtra("IS_INGREDIENT", true));
    }

    @Test
    public void aRecipesSelectedIngredientsComeIntoTheList() {
        // DetailActivity in MODE 3 leaves the chosen ingredients checked
        exec("UPDATE Entries SET Checked=1 WHERE ID_List=-1 AND CopyOf=1 AND Description IN (?, ?)",
                app.getString(R.string.eggs), app.getString(R.string.sugar));
        EntriesActivity activity = open(SHOP, 1);
        // Adding a recipe asks ListsActivity with MODE 3 and request code 3.
        shadowOf(activity).clickMenuItem(R.id.action_add_recipe);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("MODE", 0));
        assertEquals(3, pick.requestCode);

        // The picker returns the recipe's id in RETURN_RECIPE_ID.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RETURN_RECIPE_ID", 1));
        assertTrue(shown(activity).containsAll(Arrays.asList(app.getString(R.string.eggs), app.getString(R.string.sugar))));
        // 5 means the three demo entries plus eggs and sugar: only the ingredients marked checked
        // were added.
        assertEquals(5, entriesOf(SHOP).size());
    }

    @Test
    public void sharingOnlineIsAnAddOnAndShowsTheLinkToShare() throws Exception {
        EntriesActivity activity = open(SHOP, 1);
        // Without the sync add-on, the share item only opens a "function not available" dialog.
        shadowOf(activity).clickMenuItem(R.id.action_share_list);
        assertEquals(app.getString(R.string.funciton_not_availavle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        Intent details = share(activity);
        assertEquals(SharedListDetails.class.getName(), details.getComponent().getClassName());
        // The details screen opens for the shared list with MODE 1.
        assertEquals(SHOP, details.getIntExtra("ID", 0));
        assertEquals(1, details.getIntExtra("MODE", 0));
        String key = remoteKey(SHOP);
        // The key sharing stores on the list starts with "w".
        assertTrue(key.startsWith("w"));
        // the entries went up with the write key
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID_List=2 AND Synced=1 AND RemoteId>0") == 3);
    }

    @Test
    public void aSharedListPushesChangesPullsOnOpeningAndHoldsSyncWhileAnotherScreenIsOpen() throws Exception {
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        // The controller is kept, because pause().resume() is what triggers the pull on reopening.
        ActivityController<EntriesActivity> controller = controller(SHOP, 1);
        EntriesActivity activity = controller.get();
        share(activity);
        String key = remoteKey(SHOP);
        // Waits for the initial upload of the three demo entries before simulating a remote
        // change.
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID_List=2 AND Synced=1") == 3);

        // another install adds an entry; opening the list pulls it
        ContentValues values = new ContentValues();
        // Posting through sync_up.php with the list's key puts an entry on the server directly, as
        // another install would.
        values.put("key", key);
        values.put("values", "[{\"id\":1,\"remoteid\":0,\"description\":\"Cheese\",\"checked\":0,\"state\":1}]");
        OnlineDatabase.contactURL("sync_up.php", values);
        controller.pause().resume();
        // The pull that resume triggers finishes asynchronously, hence the wait for "Cheese" in
        // the adapter.
        TestServer.await(() -> shown(activity).contains("Cheese"));

        // checking pushes at once
        int checked = adapter(activity).getEntry(0).getId();
        // Checking an entry pushes it right away; the row becomes Checked=1 and Synced=1 without
        // any pause or resume.
        row(activity, 0).findViewById(R.id.entry_checkbox_container).performClick();
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID=? AND Checked=1 AND Synced=1", "" + checked) == 1);

        // opening the details holds syncing until the list is back
        int edited = adapter(activity).getEntry(1).getId();
        // Opens DetailActivity for row 1. Sync is then held while that screen is in front.
        row(activity, 1).performClick();
        // Marks the entry changed and unsynced behind the activity's back, so a sync would have
        // something to push.
        exec("UPDATE Entries SET Note='fresh', Synced=0 WHERE ID=?", edited);
        activity.forceSync();
        // About a second of looper idling and sleeping gives any sync the chance to run. The entry
        // staying unsynced shows it was held.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(0, count("SELECT COUNT(*) FROM Entries WHERE ID=? AND Synced=1", "" + edited));
        // Coming back to the list resumes syncing, and the held change is pushed.
        controller.pause().resume();
        TestServer.await(() -> count("SELECT COUNT(*) FROM Entries WHERE ID=? AND Synced=1", "" + edited) == 1);
    }
}
