/*
 * Drives RecipeActivity on the demo recipe through its three tabs: overview edits, the ingredient
 * list with servings and shopping-list actions, and the preparation text. It also covers picture
 * handling, printing and sharing. open builds the activity from
 * RecipeActivity.Companion.createIntent and calls idle, which drains the main looper repeatedly so
 * work on other threads can post back. Results are read from the database through LocalDataSource
 * and raw queries, not only from views. The nested shadows replace PrintManager and WebView, so a
 * print records its HTML and reaches no printer.
 */
package de.aldara.simpleshoppinglist.recipes.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.activities.DetailActivity;
import de.aldara.simpleshoppinglist.activities.ListsActivity;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;
import de.aldara.simpleshoppinglist.util.db.LocalDataSource;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    /** The demo recipe (almond cake, 6 servings, 5 ingredients) is the first row of a new database. */
    private static final int DEMO_RECIPE = 1;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Paths.PICTURE_PATH is fixed when its class loads, in the first test; on a device external
     * storage stays where it is, so each test keeps it there for the FileProvider.
     */
    @Before
    public void keepExternalStorage() {
        // PICTURE_PATH lies two folders below the storage root, so its grandparent is set as the
        // external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(new File(Paths.PICTURE_PATH).getParentFile().getParentFile().toPath());
    }

    private RecipeActivity open(int recipeId) {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class,
                RecipeActivity.Companion.createIntent(app, recipeId)).setup().get();
        // Lets the picture load and the tabs lay out before the test reads any view.
        idle();
        return activity;
    }

    /**
     * Runs the main looper, waiting briefly for work off the main thread (Coil's loading, the
     * list diffing), then lets animations end.
     */
    private static void idle() {
        // Ten rounds of idling, each followed by a 20 ms sleep, give work off the main thread
        // about 200 ms to post back. The final idle advances the looper clock by 500 ms so timed
        // animations run to their end.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private ListEntry savedRecipe() {
        // Reads the demo recipe from the database on each call, so checks see what was saved and
        // not the activity's copy in memory.
        return new LocalDataSource(new Database(app)).getRecipe(DEMO_RECIPE);
    }

    @Test
    public void opensWithTitlePictureAndThreeTabs() throws Exception {
        Database database = new Database(app);
        // Synced is set to 1 before opening, so the check afterwards can tell whether opening
        // wrote the row.
        database.getWritableDatabase().execSQL("UPDATE `Entries` SET `Synced`=1 WHERE `ID`=?", new Object[]{DEMO_RECIPE});
        RecipeActivity activity = open(DEMO_RECIPE);
        assertEquals(app.getString(R.string.almond_cake), activity.getTitle().toString());
        // the overlay shows once the picture has loaded
        TestServer.await(() -> activity.findViewById(R.id.blackOverlay).getVisibility() == View.VISIBLE);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The tab order is fixed: details, ingredients, then preparation.
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.details_tab1_title), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.details_tab2_title), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.cooking_prep), tabs.getTabAt(2).getText().toString());
        // opening saves nothing, so the recipe stays synced
        Cursor c = database.getReadableDatabase().rawQuery("SELECT `Synced` FROM `Entries` WHERE `ID`=?", new String[]{"" + DEMO_RECIPE});
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
        database.close();
    }

    @Test
    public void overviewEditsAreSavedAndTheLinkOpens() {
        RecipeActivity activity = open(DEMO_RECIPE);
        EditText title = activity.findViewById(R.id.descriptionEditText);
        EditText time = activity.findViewById(R.id.preparationTimeEditText);
        assertEquals(app.getString(R.string.almond_cake), title.getText().toString());
        // The fields start with the demo recipe's name and a preparation time of 30.
        assertEquals("30", time.getText().toString());

        title.setText("Almond tart");
        time.setText("45");
        ((EditText) activity.findViewById(R.id.noteEditText)).setText("Serve cold");
        ((EditText) activity.findViewById(R.id.linkEditText)).setText("example.org/tart");
        // No save button is pressed; the typed values reach the database once the looper has run,
        // and savedRecipe reads them from there.
        idle();
        ListEntry saved = savedRecipe();
        assertEquals("Almond tart", saved.getDescription());
        assertEquals(45, saved.getPreparationTime());
        assertEquals("Serve cold", saved.getNote());
        assertEquals("example.org/tart", saved.getLink());
        assertEquals("Almond tart", activity.getTitle().toString());
        // the header shows the new name too
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        CollapsingToolbarLayout header = (CollapsingToolbarLayout) toolbar.getParent();
        // The header text comes from the CollapsingToolbarLayout when its title is enabled and
        // from the toolbar otherwise, so the check holds either way.
        assertEquals("Almond tart", (header.isTitleEnabled() ? header.getTitle() : toolbar.getTitle()).toString());

        activity.findViewById(R.id.openLinkButton).performClick();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().equals("http://example.org/tart"));
    }

    @Test
    public void pictureOpensInAViewerAndIsReplacedThroughThePicker() throws Exception {
        RecipeActivity activity = open(DEMO_RECIPE);
        View picture = activity.findViewById(R.id.imageView);
        // While the recipe has a picture, a tap opens it in a viewer through a content address of
        // the app's .provider authority.
        picture.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(app.getPackageName() + ".provider", viewer.getData().getAuthority());
        assertEquals("image/*", viewer.getType());

        // A long press offers deleting the picture first and changing it second; choosing item 0
        // leaves the recipe without an image.
        picture.performLongClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_picture), options.getListView().getAdapter().getItem(0).toString());
        assertEquals(app.getString(R.string.change_picture), options.getListView().getAdapter().getItem(1).toString());
        options.getListView().performItemClick(null, 0, 0);
        idle();
        assertNull(savedRecipe().getAnyImage());

        // Without a picture, the same tap starts the image picker for a result instead of a
        // viewer.
        picture.performClick();
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        // The picker activity runs for real, so its own request to the system picker is answered
        // by hand.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        Intent systemPicker = shadowOf(picker).getNextStartedActivity();
        File chosen = new File(app.getCacheDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer is a 40 by 30 PNG in the cache folder. The picker then finishes with
        // RESULT_OK, and its result intent is handed back to RecipeActivity as the answer to the
        // picker request.
        shadowOf(picker).receiveResult(systemPicker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        File saved = savedRecipe().getAnyImage();
        // The chosen picture is stored as the recipe ID plus _.jpg, which is 1_.jpg for the demo
        // recipe, and the file is not empty.
        assertEquals(DEMO_RECIPE + "_.jpg", saved.getName());
        assertTrue(saved.length() > 0);
        picture.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void ingredientsAreScaledToTheServingsWithTheirPrice() {
        LocalDataSource data = new LocalDataSource(new Database(app));
        // Index 3 gets an amount of 50 g and a price of 1.2, so the shown total starts at 1.2 for
        // 6 servings.
        ListEntry butter = data.getIngredientsForRecipe(DEMO_RECIPE).get(3);
        data.updateIngredientInRecipe(butter, butter.getDescription(), 50, "g", butter.getSection(), 1.2, "");
        RecipeActivity activity = open(DEMO_RECIPE);
        showTab(activity, 1);
        TextView label = activity.findViewById(R.id.labelTextView);
        TextView price = activity.findViewById(R.id.priceTextView);
        assertEquals(app.getString(R.string.ingredients_for_n_portions, 6), label.getText().toString());
        assertEquals(app.getString(R.string.recipe_price, 1.2), price.getText().toString());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // One more serving scales everything by 7/6. The price becomes 1.2 × 7 / 6 = 1.4, and the
        // stored amount at index 1 becomes 250 × 7 / 6 ≈ 291.67.
        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals(app.getString(R.string.ingredients_for_n_portions, 7), label.getText().toString());
        assertEquals(app.getString(R.string.recipe_price, 1.4), price.getText().toString());
        assertEquals(250.0 * 7 / 6, data.getIngredientsForRecipe(DEMO_RECIPE).get(1).getAmount(), 0.001);
        // Removing the serving scales back by 6/7, which gives exactly 250 again within the
        // tolerance.
        activity.findViewById(R.id.removeButton).performClick();
        idle();
        assertEquals(250.0, data.getIngredientsForRecipe(DEMO_RECIPE).get(1).getAmount(), 0.001);

        shadowOf(activity).clickMenuItem(R.id.action_change_persons);
        AlertDialog persons = (AlertDialog) ShadowDialog.getLatestDialog();
        // find takes the first EditText in the dialog's view tree, where the new serving count is
        // typed.
        find(persons.getWindow().getDecorView(), EditText.class).setText("2");
        persons.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Two servings are stored on the recipe and shown in the label.
        assertEquals(2, savedRecipe().getPersons());
        assertEquals(app.getString(R.string.ingredients_for_n_portions, 2), label.getText().toString());
    }

    @Test
    public void ingredientsAreAddedChangedCopiedDeletedMovedAndOpened() throws Exception {
        RecipeActivity activity = open(DEMO_RECIPE);
        LocalDataSource data = new LocalDataSource(new Database(app));
        showTab(activity, 1);
        activity.findViewById(R.id.add_floating_action_button).performClick();
        idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.entry_auto_complete_text)).setText("Vanilla");
        ((TextView) add.findViewById(R.id.amount_text)).setText("1");
        ((TextView) add.findViewById(R.id.price_text)).setText("0,80");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The new ingredient comes after the five demo ones, at index 5.
        ListEntry vanilla = data.getIngredientsForRecipe(DEMO_RECIPE).get(5);
        assertEquals("Vanilla", vanilla.getDescription());
        assertEquals(0.8, vanilla.getPrice(), 0.001);

        ingredientOption(activity, 5, R.id.editTextView);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Vanilla", ((TextView) edit.findViewById(R.id.entry_auto_complete_text)).getText().toString());
        ((TextView) edit.findViewById(R.id.amount_text)).setText("2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2.0, data.getIngredientsForRecipe(DEMO_RECIPE).get(5).getAmount(), 0.001);

        // The row view is kept so it can be tapped again after its ingredient has been deleted.
        View vanillaRow = row(activity, 5);
        vanillaRow.findViewById(R.id.moreImageView).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteTextView).performClick();
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // The deletion is done once the adapter is back to five rows, while the kept view may
        // still be animating out.
        TestServer.await(() -> rows.getAdapter().getItemCount() == 5);
        // taps on the row while it goes away open nothing
        vanillaRow.performClick();
        vanillaRow.findViewById(R.id.moreImageView).performClick();
        idle();
        // Neither tap started a screen, and the database still holds five ingredients.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(5, data.getIngredientsForRecipe(DEMO_RECIPE).size());

        Dialog sheet = ingredientOption(activity, 0, R.id.currentColorCircle);
        sheet.findViewById(R.id.redCircle).performClick();
        idle();
        // Picking the red circle in the options sheet stores 1 as the first ingredient's color
        // value.
        assertEquals(1, data.getIngredientsForRecipe(DEMO_RECIPE).get(0).getColor());

        // Copy to shopping list, then item 0 of the list chooser; only the first ingredient, eggs,
        // lands on the list.
        ingredientOption(activity, 0, R.id.copyToShoppingListTextView);
        AlertDialog lists = (AlertDialog) ShadowDialog.getLatestDialog();
        lists.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(Collections.singletonList(app.getString(R.string.eggs)), shoppingListEntries());
        assertEquals(app.getString(R.string.ingredients_added_to_list), ShadowToast.getTextOfLatestToast());

        View first = row(activity, 0);
        // Touch points sit in the middle of the first row; the moves go 1.4 and then 1.5 row
        // heights down with event times of 10, 20 and 30 ms.
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long press between the down and the first move starts the drag.
        first.performLongClick();
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.4f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 1.5f, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle();
        // The new order is read from the database: ground almonds have moved up to index 0 and
        // eggs to index 1.
        List<ListEntry> moved = data.getIngredientsForRecipe(DEMO_RECIPE);
        assertEquals(app.getString(R.string.ground_almonds), moved.get(0).getDescription());
        assertEquals(app.getString(R.string.eggs), moved.get(1).getDescription());

        // A tap on a row opens DetailActivity for that ingredient's ID, with IS_INGREDIENT set and
        // MODE 1.
        row(activity, 0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(moved.get(0).getId(), details.getIntExtra("ID", -1));
        assertTrue(details.getBooleanExtra("IS_INGREDIENT", false));
        assertEquals(1, details.getIntExtra("MODE", -1));
    }

    @Test
    public void anIngredientWithoutADescriptionIsNotAdded() {
        RecipeActivity activity = open(DEMO_RECIPE);
        showTab(activity, 1);
        // Both an empty and a spaces-only description are tried; each add is refused, so five
        // ingredients remain.
        for (String description : new String[]{"", "  "}) {
            activity.findViewById(R.id.add_floating_action_button).performClick();
            idle();
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) add.findViewById(R.id.entry_auto_complete_text)).setText(description);
            ((TextView) add.findViewById(R.id.amount_text)).setText("1");
            add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals(5, new LocalDataSource(new Database(app)).getIngredientsForRecipe(DEMO_RECIPE).size());
    }

    @Test
    public void addsTheChosenOrAllIngredientsOrTheRecipeToAShoppingList() {
        RecipeActivity activity = open(DEMO_RECIPE);
        shadowOf(activity).clickMenuItem(R.id.action_add_ingredients_to_list);
        idle();
        AddIngredientsDialog choose = (AddIngredientsDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = choose.findViewById(R.id.recyclerView);
        // Only the ingredient at position 2 is ticked before confirming; sugar then lands on the
        // first list chosen.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals(Collections.singletonList(app.getString(R.string.sugar)), shoppingListEntries());

        shadowOf(activity).clickMenuItem(R.id.action_add_ingredients_to_list);
        idle();
        choose = (AddIngredientsDialog) ShadowDialog.getLatestDialog();
        // "Select all" is written in the recipe colour, not white on the white dialog
        assertEquals(app.getColor(R.color.lindgreen), ((TextView) choose.findViewById(R.id.selectAllButton)).getCurrentTextColor());
        choose.findViewById(R.id.selectAllButton).performClick();
        choose.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        // Select all puts all five ingredients on the list, as the earlier sugar entry is one of
        // them.
        assertEquals(5, shoppingListEntries().size());
        assertEquals(app.getString(R.string.ingredients_added_to_list), ShadowToast.getTextOfLatestToast());

        Database database = new Database(app);
        SQLiteDatabase db = database.getWritableDatabase();
        // Deletes every ingredient row of the recipe (list -1, CopyOf the recipe ID), so there is
        // nothing to choose from.
        db.delete("Entries", "ID_List = -1 AND CopyOf = ?", new String[]{String.valueOf(DEMO_RECIPE)});
        db.close();
        shadowOf(activity).clickMenuItem(R.id.action_add_ingredients_to_list);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        assertTrue(shoppingListEntries().contains(app.getString(R.string.almond_cake)));
        assertEquals(app.getString(R.string.recipe_added_to_list), ShadowToast.getTextOfLatestToast());

        db = database.getWritableDatabase();
        // With every Type 0 list gone, the dialog's positive button leads to ListsActivity with
        // MODE 1 instead of a list choice.
        db.delete("Lists", "Type = 0", null);
        db.close();
        shadowOf(activity).clickMenuItem(R.id.action_add_ingredients_to_list);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent lists = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListsActivity.class.getName(), lists.getComponent().getClassName());
        assertEquals(1, lists.getIntExtra("MODE", -1));
    }

    @Test
    public void preparationShowsAmountsInItsTextAndIsEdited() {
        RecipeActivity activity = open(DEMO_RECIPE);
        showTab(activity, 2);
        // the demo text names the ingredients as they are named, so it shows their amounts
        String demo = ((TextView) activity.findViewById(R.id.cookingTextView)).getText().toString();
        // The shown text puts sugar's amount of 130 g in parentheses after its name.
        assertTrue(demo, demo.contains(app.getString(R.string.sugar) + " (130 g)"));
        activity.findViewById(R.id.add_floating_action_button).performClick();
        idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.editText)).setText("Mix the Sugar with the Butter.");
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        idle();
        assertEquals("Mix the Sugar with the Butter.", savedRecipe().getCooking());
        // The stored text has no amounts; the view adds each named ingredient's amount after its
        // name.
        assertEquals("Mix the Sugar (130 g) with the Butter (50 g).",
                ((TextView) activity.findViewById(R.id.cookingTextView)).getText().toString());

        // With DO_NOT_INSERT_INGREDIENT_AMOUNT set, a freshly opened activity shows the text
        // exactly as stored.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.DO_NOT_INSERT_INGREDIENT_AMOUNT, true);
        activity = open(DEMO_RECIPE);
        showTab(activity, 2);
        assertEquals("Mix the Sugar with the Butter.",
                ((TextView) activity.findViewById(R.id.cookingTextView)).getText().toString());
    }

    @Test
    @Config(shadows = {RecordingPrintManager.class, LoadingWebView.class})
    public void printHandsTheRecipePageToThePrintManager() {
        // The static adapter is cleared first, so a value left from an earlier test cannot pass
        // the check.
        RecordingPrintManager.adapter = null;
        RecipeActivity activity = open(DEMO_RECIPE);
        shadowOf(activity).clickMenuItem(R.id.action_print);
        idle();
        // The recorded adapter is the HtmlPrintAdapter that LoadingWebView made, holding the HTML
        // the activity loaded.
        String html = ((HtmlPrintAdapter) RecordingPrintManager.adapter).html;
        assertTrue(html.contains("<h1>" + app.getString(R.string.almond_cake) + "</h1>"));
        assertTrue(html.contains("<div class=\"col-md-12\"><h4 style=\"clear:both;\">"
                + app.getString(R.string.ingredients_for_n_portions, 6) + "</h4>"));
        // An amount and its ingredient name sit in neighbouring table cells joined by &nbsp;, for
        // example 250 g with ground almonds and 3 drops with bitter almond extract.
        assertTrue(html.contains("250 g&nbsp;</td><td>&nbsp;" + app.getString(R.string.ground_almonds)));
        assertTrue(html.contains("3 " + app.getString(R.string.drops) + "&nbsp;</td><td>&nbsp;" + app.getString(R.string.bitter_almond_extract)));
    }

    @Test
    public void theDemoRecipeGetsItsPictureOnceWritingIsAllowed() {
        RecipeActivity activity = open(DEMO_RECIPE);
        // as on a device where the picture could not be written before the permission
        assertTrue(savedRecipe().getAnyImage().delete());
        // The flag is reset as well, so the picture counts as not yet created.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.PUDDING_PICTURE_CREATED, false);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission result is delivered by hand, as the system would after the grant; the
        // picture must exist once the looper has run.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(savedRecipe().getAnyImage().exists());
        activity.findViewById(R.id.imageView).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aSharedLinkImportsTheSameRecipeOnAnotherInstall() throws Exception {
        RecipeActivity activity = open(DEMO_RECIPE);
        shadowOf(activity).clickMenuItem(R.id.action_share_recipe);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        android.app.AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The upload ends off the main thread; the wait polls until a new dialog replaces the
        // terms alert.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != terms);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The last confirmation starts an ACTION_SEND whose text is a recipe link on the test
        // server.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        String link = shared.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(TestServer.base() + "rezept/"));

        // A new install opens the link in ListsActivity, which imports the recipe and starts its
        // screen with the new ID in RECIPE_ID.
        TestServer.newInstall(app);
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        TestServer.await(() -> shadowOf(lists).peekNextStartedActivity() != null);
        int imported = shadowOf(lists).getNextStartedActivity().getIntExtra("RECIPE_ID", -1);
        LocalDataSource data = new LocalDataSource(new Database(app));
        assertEquals(app.getString(R.string.almond_cake), data.getRecipe(imported).getDescription());
        assertTrue(data.getRecipe(imported).hasAnyImage());
        List<ListEntry> ingredients = data.getIngredientsForRecipe(imported);
        // The copy matches the original: five ingredients, with ground almonds at index 1 and an
        // amount of 250.
        assertEquals(5, ingredients.size());
        assertEquals(app.getString(R.string.ground_almonds), ingredients.get(1).getDescription());
        assertEquals(250.0, ingredients.get(1).getAmount(), 0.001);
    }

    @Test
    public void aShareTheServerRefusesShowsAnError() throws Exception {
        // Points the app at a path the server does not serve, so the share request fails; the
        // finally block puts the base address back even if a check fails.
        System.setProperty("shoppinglist.server", TestServer.base() + "unknown/");
        try {
            RecipeActivity activity = open(DEMO_RECIPE);
            shadowOf(activity).clickMenuItem(R.id.action_share_recipe);
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The failure arrives asynchronously; the wait polls until any toast appears, which
            // must be error_occured.
            TestServer.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("shoppinglist.server", TestServer.base().replace("unknown/", ""));
        }
    }

    private static void showTab(RecipeActivity activity, int tab) {
        ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        idle();
    }

    /** The row of the ingredient at the position, once the list has laid it out. */
    private static View row(RecipeActivity activity, int position) throws InterruptedException {
        RecyclerView rows = activity.findViewById(R.id.recyclerView);
        // Scrolls first because a row off screen has no view holder.
        rows.scrollToPosition(position);
        // Polls until layout and animations have settled and the holder exists, so the view
        // returned next is never null.
        TestServer.await(() -> !rows.isLayoutRequested() && !rows.isAnimating()
                && rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the options sheet of the ingredient at the position and taps the view with the id. */
    private static Dialog ingredientOption(RecipeActivity activity, int position, int id) throws InterruptedException {
        // The returned sheet is the options dialog, which stays usable for a second choice such as
        // a colour circle.
        row(activity, position).findViewById(R.id.moreImageView).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(id).performClick();
        idle();
        return sheet;
    }

    /** The descriptions of the entries in the demo shopping list. */
    private List<String> shoppingListEntries() {
        // Takes the first of getShoppingLists as the demo list and keeps its entries with State 1.
        int listId = new LocalDataSource(new Database(app)).getShoppingLists().get(0).getId();
        List<String> names = new ArrayList<>();
        Database database = new Database(app);
        SQLiteDatabase db = database.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT Description FROM Entries WHERE ID_List = ? AND State = 1",
                new String[]{String.valueOf(listId)})) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        db.close();
        // Drops the three demo entries (strawberries, potatoes, water), so only entries the tests
        // added remain.
        names.removeAll(Arrays.asList(app.getString(R.string.strawberries), app.getString(R.string.potatoes),
                app.getString(R.string.water)));
        return names;
    }

    /**
     * Depth-first search: it returns the view itself if it has the type, otherwise the first match
     * among the children in order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** Android's PrintManager as the app reaches it, recording the document it is given. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so the test can read it after the activity printed; it lives on across tests in
         * the same JVM, hence the reset before each use.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Keeps only the adapter; no print job is created.
            adapter = documentAdapter;
            return null;
        }
    }

    /** A WebView that finishes loading its page and prints what it holds. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @Implementation
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            // Reports a successful page load to the WebView's clients, then records the loaded
            // data as ShadowWebView does.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }

        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            // The adapter carries the last HTML loaded into this WebView.
            return new HtmlPrintAdapter(getLastLoadDataWithBaseURL().data);
        }
    }

    /**
     * Holds the HTML for the test to inspect; layout and write do nothing, since no printing takes
     * place.
     */
    static class HtmlPrintAdapter extends PrintDocumentAdapter {
        final String html;

        HtmlPrintAdapter(String html) {
            this.html = html;
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                             LayoutResultCallback callback, Bundle extras) {
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                            WriteResultCallback callback) {
        }
    }
}
