/*
 * Tests the detail screen for shopping entries, ingredients and recipes against the demo data of a
 * new database. open starts DetailActivity with the ID, IS_INGREDIENT and MODE extras and returns
 * the controller, so a test can pause the screen to make it save. entries then reads the result
 * back with SQL. The picture tests answer the camera or picker intent the screen starts and check
 * the stored file and ImageCache. The recipe tests drive the ingredient rows, the list picker and
 * the timers. Timers run on the main looper's simulated clock and are kept in the static
 * TimersKeeper map, which setUp empties.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.databinding.LayoutTimerBinding;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.ojects.TimersKeeper;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.Timer;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    // The demo data of a new database: recipe 1 with the ingredients 2 to 6 (eggs first, sugar
    // third), the shopping list 2 with the entries 7 to 9 (strawberries first).
    private static final int RECIPE = 1, EGGS = 2, STRAWBERRIES = 7, SHOPPING_LIST = 2;

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Timers outlive their screen in a static map; each test starts without them.
        TimersKeeper.timers.clear();
        // Paths fixed its folder when first loaded; the FileProvider has to serve that one.
        ShadowEnvironment.setExternalStorageDirectory(new File(Paths.PICTURE_PATH).getParentFile().getParentFile().toPath());
        // ImageLoader decodes at once, its result arrives with the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * setup runs create through resume; the controller is returned so tests can call pause, which
     * writes the edits to the database.
     */
    private ActivityController<DetailActivity> open(int id, boolean ingredient, int mode) {
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra("ID", id).putExtra("IS_INGREDIENT", ingredient).putExtra("MODE", mode);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup();
    }

    /**
     * The arguments are turned into strings for rawQuery's bound parameters, so the where clause
     * uses ? placeholders. Rows are ordered by ID, which puts the eggs before the sugar in the
     * copy checks.
     */
    private List<ListEntry> entries(String where, Object... args) {
        List<ListEntry> entries = new ArrayList<>();
        Database database = new Database(app);
        SQLiteDatabase db = database.getReadableDatabase();
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = args[i].toString();
        Cursor cursor = db.rawQuery("SELECT * FROM `Entries` WHERE " + where + " ORDER BY `ID`", values);
        while (cursor.moveToNext())
            entries.add(new ListEntry(cursor));
        cursor.close();
        db.close();
        return entries;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * getView with no view to reuse builds a new row for that position, so each call returns a
     * separate view carrying the adapter's listeners.
     */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.ingredients_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static void writePicture(OutputStream out) throws Exception {
        // A 4×3 JPEG; the width of 4 is checked later to show that this picture is the one
        // displayed. The stream is closed so the file is complete before the screen reads it.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    @Test
    public void anEntryIsEditedAndSavedWhenTheScreenPauses() {
        ActivityController<DetailActivity> controller = open(STRAWBERRIES, false, 1);
        DetailActivity activity = controller.get();
        assertEquals(activity.getString(R.string.strawberries), text(activity, R.id.description_text_input));
        assertEquals("500", text(activity, R.id.amount_text));
        // In mode 1, a plain entry shows no tabs and no ingredient flags.
        assertEquals(View.GONE, activity.findViewById(android.R.id.tabs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ingredient_flags_container).getVisibility());

        type(activity, R.id.description_text_input, "Cherries");
        // Commas are the decimal separator here: "1,5" is saved as 1.5 and "3,20" as 3.2.
        type(activity, R.id.amount_text, "1,5");
        type(activity, R.id.amount_type_text, "kg");
        type(activity, R.id.section_auto_text, "Fruit");
        type(activity, R.id.price_text_input, "3,20");
        type(activity, R.id.note_text_input, "ripe");
        type(activity, R.id.link_text_input, "example.org/cherries");
        activity.findViewById(R.id.open_link_imageview).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.org/cherries", browser.getDataString());

        controller.pause();
        ListEntry saved = entries("`ID`=?", STRAWBERRIES).get(0);
        assertEquals("Cherries", saved.getDescription());
        assertEquals(1.5, saved.getAmount(), 0);
        assertEquals("kg", saved.getAmountType());
        assertEquals("Fruit", saved.getSection());
        assertEquals(3.2, saved.getPrice(), 0.001);
        assertEquals("ripe", saved.getNote());
        assertEquals("example.org/cherries", saved.getLink());
    }

    @Test
    public void unreadableNumbersAreSavedAsZeroAndAnEmptyLinkOpensNothing() {
        ActivityController<DetailActivity> controller = open(STRAWBERRIES, false, 1);
        DetailActivity activity = controller.get();
        // Text that is no number and an empty field are both saved as 0.
        type(activity, R.id.amount_text, "a few");
        type(activity, R.id.price_text_input, "");
        activity.findViewById(R.id.open_link_imageview).performClick();
        // The link field is left as loaded, and clicking the open button then starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.pause();
        ListEntry saved = entries("`ID`=?", STRAWBERRIES).get(0);
        assertEquals(0, saved.getAmount(), 0);
        assertEquals(0, saved.getPrice(), 0);
    }

    @Test
    public void anIngredientKeepsItsFlags() {
        ActivityController<DetailActivity> controller = open(EGGS, true, 1);
        DetailActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ingredient_flags_container).getVisibility());
        // Both boxes are expected to be set after one click each, so they start unchecked for this
        // ingredient.
        activity.findViewById(R.id.no_scale_for_persons_checkbox).performClick();
        activity.findViewById(R.id.exclude_in_add_all_checkbox).performClick();

        controller.pause();
        ListEntry saved = entries("`ID`=?", EGGS).get(0);
        assertTrue(saved.isNoScaleForPersons());
        assertTrue(saved.isExcludeInAddAll());
    }

    @Test
    public void aPhotoIsStoredForTheEntryAndShown() throws Exception {
        DetailActivity activity = open(STRAWBERRIES, false, 1).get();
        activity.findViewById(R.id.image).performClick();
        // Item 0 of the picture options dialog takes a photo; item 1, used below, picks a stored
        // picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a Uri of the app's own FileProvider rather than to a file path.
        assertEquals("de.aldara.simpleshoppinglist.provider", output.getAuthority());

        // The camera app writes through the provider.
        writePicture(app.getContentResolver().openOutputStream(output));
        // The camera result carries no data; the screen takes the picture from the output file.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        File stored = new File(Paths.PICTURE_PATH, STRAWBERRIES + "_.jpg");
        assertTrue(stored.exists());
        // The picture is stored as the entry id followed by "_.jpg", and the temporary file behind
        // the camera Uri is gone afterwards.
        assertFalse(new File(Util.tempFilePath).exists());
        assertEquals(stored, ImageCache.getInstance().getLocalImage(STRAWBERRIES));

        // The decoded picture reaches the ImageView only on the next idle of the main looper.
        ShadowLooper.idleMainLooper();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
    }

    @Test
    public void aMissingPhotoStoresNothing() {
        DetailActivity activity = open(STRAWBERRIES, false, 1).get();
        activity.findViewById(R.id.image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // Deleting the temporary file mimics a camera that wrote nothing: the screen shows an
        // error toast and stores no picture.
        new File(Util.tempFilePath).delete();

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Paths.PICTURE_PATH, STRAWBERRIES + "_.jpg").exists());
    }

    @Test
    public void aChosenPictureIsStoredForTheEntry() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writePicture(new FileOutputStream(picked));
        // the picker hands out a document Uri, with no file path behind it
        Robolectric.buildContentProvider(BackupRestoreActivityTest.FolderProvider.class).create(BackupRestoreActivityTest.AUTHORITY);

        DetailActivity activity = open(STRAWBERRIES, false, 1).get();
        activity.findViewById(R.id.image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Item 1 starts a picker, whose answer is a FolderProvider document Uri with no file path
        // behind it.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(BackupRestoreActivityTest.document(picked)));
        File stored = new File(Paths.PICTURE_PATH, STRAWBERRIES + "_.jpg");
        // The picture is copied through the content resolver into the same entry file name as a
        // photo.
        assertTrue(stored.exists());
        assertEquals(stored, ImageCache.getInstance().getLocalImage(STRAWBERRIES));
    }

    @Test
    public void mode3ReturnsTheRecipeWhoseCheckedIngredientsGoToTheList() {
        DetailActivity activity = open(RECIPE, false, Constants.REQUEST_SELECT_RECIPE).get();
        // In REQUEST_SELECT_RECIPE mode, the screen opens on tab 1, the ingredient list, with the
        // five demo ingredients 2 to 6.
        assertEquals(1, ((TabHost) activity.findViewById(R.id.details_tab_host)).getCurrentTab());
        assertEquals(5, ((ListView) activity.findViewById(R.id.ingredients_list_view)).getAdapter().getCount());
        // Rows 0 and 2 are the eggs and the sugar; clicking their checkbox containers marks them.
        row(activity, 0).findViewById(R.id.entry_checkbox_container).performClick();
        row(activity, 2).findViewById(R.id.entry_checkbox_container).performClick();

        activity.findViewById(R.id.add_floating_action_button).performClick();
        // The floating button ends the screen with RESULT_OK and the recipe id as its result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        int recipeId = shadowOf(activity).getResultIntent().getIntExtra(Constants.EXTRA_RETURN_RECIPE_ID, 0);
        assertEquals(RECIPE, recipeId);

        // What the shopping list that asked for a recipe does with the relayed result
        Util.copyRecipeToList(recipeId, SHOPPING_LIST, activity);
        List<ListEntry> copies = entries("`ID_List`=? AND `CopyOf`=?", SHOPPING_LIST, RECIPE);
        // Only the two checked ingredients are copied, and in ID order: eggs, then sugar. Copies
        // are told apart by CopyOf, which holds the recipe id.
        assertEquals(2, copies.size());
        assertEquals(activity.getString(R.string.eggs), copies.get(0).getDescription());
        assertEquals(activity.getString(R.string.sugar), copies.get(1).getDescription());
    }

    @Test
    public void anIngredientIsCopiedIntoTheListChosenInTheListPicker() {
        DetailActivity activity = open(RECIPE, false, Constants.REQUEST_SELECT_RECIPE).get();
        // Long-clicking a row opens its options; item 1 starts the lists screen as a list picker.
        row(activity, 0).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListsActivity.class.getName(), picker.getComponent().getClassName());

        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, picker).setup().get();
        ListView listsView = lists.findViewById(R.id.shops_list_view);
        // Row 0 of the picker is the shopping list 2, which the lists screen returns as
        // RETURN_LIST_ID.
        listsView.getAdapter().getView(0, null, listsView).performClick();
        assertEquals(SHOPPING_LIST, shadowOf(lists).getResultIntent().getIntExtra("RETURN_LIST_ID", 0));

        // The lists screen's result is handed back to the detail screen, which copies only the
        // long-clicked ingredient and confirms with a toast.
        shadowOf(activity).receiveResult(picker, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        List<ListEntry> copies = entries("`ID_List`=? AND `CopyOf`=?", SHOPPING_LIST, RECIPE);
        assertEquals(1, copies.size());
        assertEquals(activity.getString(R.string.eggs), copies.get(0).getDescription());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAllEntriesRowIsNoListToCopyInto() {
        DetailActivity activity = open(RECIPE, false, Constants.REQUEST_SELECT_RECIPE).get();
        row(activity, 0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();

        // List id 0 stands for the all-entries row; the query covers both list 0 and list 2 to
        // show that no copy was made anywhere.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("RETURN_LIST_ID", 0));
        assertEquals(0, entries("`ID_List` IN (0, ?) AND `CopyOf`=?", SHOPPING_LIST, RECIPE).size());
    }

    private TimerPreset[] insertTimers() {
        // Presets of 2 s and 600 s for the recipe; their ids, set when they are inserted, key the
        // TimersKeeper map below.
        TimerPreset[] presets = {new TimerPreset(2, RECIPE, "Eggs"), new TimerPreset(600, RECIPE, "Bake")};
        Database database = new Database(app);
        SQLiteDatabase db = database.getWritableDatabase();
        for (TimerPreset preset : presets)
            preset.insertIntoDatabase(db);
        db.close();
        return presets;
    }

    private static LayoutTimerBinding timer(Activity activity, int index) {
        // Binds the timer row at that position so its name, time and button can be read.
        return LayoutTimerBinding.bind(((LinearLayout) activity.findViewById(R.id.timer_container)).getChildAt(index));
    }

    @Test
    public void theRecipesTimersAreShownStartedPausedAndEdited() {
        TimerPreset[] presets = insertTimers();
        DetailActivity activity = open(RECIPE, false, Constants.REQUEST_SELECT_RECIPE).get();
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.timer_container)).getChildCount());
        LayoutTimerBinding eggs = timer(activity, 0), bake = timer(activity, 1);
        assertEquals("Eggs", eggs.timerNameText.getText().toString());
        // Times are shown as m:ss: 2 s is "0:02" and 600 s is "10:00".
        assertEquals("0:02", eggs.timerText.getText().toString());
        assertEquals("10:00", bake.timerText.getText().toString());

        Timer timer = TimersKeeper.timers.get(presets[1].getId());
        bake.playPauseButton.performClick();
        assertTrue(timer.isRunning());
        // The simulated clock moves 2.5 s while the timer runs, so after the pause between 590000
        // and 600000 ms remain.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        bake.playPauseButton.performClick();
        assertFalse(timer.isRunning());
        long left = timer.getRemainingTime();
        assertTrue(left > 590000 && left < 600000);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Another 5 s of simulated time leaves a paused timer unchanged.
        assertEquals(left, timer.getRemainingTime());
        // Remaining time in whole seconds minus 540 gives the seconds after 9 minutes. For
        // example, 597500 ms gives 597 s, and 597 − 540 = 57 shows "9:57". Within the asserted
        // range this is always two digits.
        assertEquals("9:" + (left / 1000 - 540), bake.timerText.getText().toString());

        // Clicking the timer row opens its edit dialog, with the minutes filled in from the
        // preset.
        bake.getRoot().performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10", ((EditText) dialog.findViewById(R.id.timer_minutes_text)).getText().toString());
        ((EditText) dialog.findViewById(R.id.timer_name_text)).setText("Cake");
        ((EditText) dialog.findViewById(R.id.timer_minutes_text)).setText("1");
        ((EditText) dialog.findViewById(R.id.timer_seconds_text)).setText(""); // counts as 0
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Cake", bake.timerNameText.getText().toString());
        // The name Cake, 1 minute and 0 seconds show as "1:00" and are saved as 60 seconds in the
        // Timers table.
        assertEquals("1:00", bake.timerText.getText().toString());
        Database database = new Database(app);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `Timers` WHERE `ID`=?", new String[]{presets[1].getId() + ""});
        cursor.moveToFirst();
        TimerPreset saved = new TimerPreset(cursor);
        cursor.close();
        db.close();
        assertEquals("Cake", saved.getName());
        assertEquals(60, saved.getSeconds());
    }

    @Test
    public void aTimerThatRunsOutRaisesItsNotification() throws Exception {
        // The 2-s preset, whose id is also the id of its notification.
        TimerPreset eggsPreset = insertTimers()[0];
        DetailActivity activity = open(RECIPE, false, Constants.REQUEST_SELECT_RECIPE).get();
        LayoutTimerBinding eggs = timer(activity, 0);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        eggs.playPauseButton.performClick();
        // While it runs, a background thread shows the remaining time in the timer's notification.
        for (int i = 0; i < 500 && notifications.getNotification(eggsPreset.getId()) == null; i++)
            Thread.sleep(10);
        assertEquals("Eggs", notifications.getNotification(eggsPreset.getId()).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // 3 s of simulated time is more than the 2-s duration, so the timer runs out.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("0:00", eggs.timerText.getText().toString());
        Notification over = notifications.getNotification(eggsPreset.getId());
        // When the timer has run out, the same notification id holds the timer_over title with the
        // timer's name as its text.
        assertEquals(activity.getString(R.string.timer_over), over.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Eggs", over.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the run is over: the button offers a new start and the timer keeps the device awake no longer
        assertEquals(R.mipmap.play_icon, shadowOf(eggs.playPauseButton.getDrawable()).getCreatedFromResId());
        assertFalse(TimersKeeper.timers.get(eggsPreset.getId()).isRunning());
    }
}
