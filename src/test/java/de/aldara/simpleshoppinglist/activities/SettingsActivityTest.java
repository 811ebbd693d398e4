/*
 * Robolectric tests of the settings screen and of the dictionary, units and sections editors it
 * opens. Settings checks cover values saved when the screen pauses and shown again, dark mode and
 * orientation applied at once, and effects on recipe screens: keep-screen-on, inserting amounts
 * into the preparation and reopening the add popup. query and write open and close a fresh
 * Database on each call; query joins the first column of every row with commas, so "" means no
 * rows or one empty value and "," means two empty values. The editor tests open an editor from its
 * settings row, switch edit mode on with the action_edit_save menu item and work on rows built
 * through the adapter. Static AppCompat state is reset around every test.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.collection.ArraySet;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListsActivity;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.db.Database;

/** The settings screen and the dictionary, units and sections editors it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The application context the screens also use, so settings reads the same stored values the
     * activities write.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final MySettings settings = new MySettings(app);

    /**
     * AppCompat keeps the night mode and its open screens in static fields, which outlive a test
     * here: screens left open by earlier tests would be recreated by a change of the mode.
     */
    @Before
    @After
    public void forgetOpenScreensAndNightMode() {
        ((ArraySet<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // MODE_NIGHT_UNSPECIFIED is the value the reset restores, so every test starts in the same
        // mode.
        ReflectionHelpers.setStaticField(AppCompatDelegate.class, "sDefaultNightMode", AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Clicks only when the box differs from the wanted state, so the screen's own listener does
     * the toggling, and asking for the current state does nothing.
     */
    private static void check(Activity activity, int id, boolean checked) {
        CheckBox box = activity.findViewById(id);
        if (box.isChecked() != checked) box.performClick();
    }

    private String fruit() {
        return app.getString(R.string.fruit_vegetable);
    }

    /**
     * Returns the first column of every row, joined by commas; for example two matching rows with
     * empty sections give ",".
     */
    private String query(String sql, String... args) {
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        db.close();
        return String.join(",", rows);
    }

    private void write(String sql, Object... args) {
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }

    /** Opens an editor from its row in the settings, as the user does. */
    private UniqueStringsActivity editor(int row) {
        // Each call builds a new settings screen; clicking the row only records the intent, so the
        // editor is built from that intent and gets its extras.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(row).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(UniqueStringsActivity.class, started).setup().get();
    }

    private static View row(UniqueStringsActivity editor, int position) {
        ListView list = editor.findViewById(R.id.old_entries_list_view);
        // With no view to reuse, getView builds a fresh row that reflects the adapter's current
        // data and edit mode, and clicks on it reach the listeners the adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> shown(UniqueStringsActivity editor) {
        ListView list = editor.findViewById(R.id.old_entries_list_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(editor, i).findViewById(R.id.name_text)).getText().toString());
        return texts;
    }

    /** Taps a row in edit mode, types the new name and saves. */
    private static void rename(UniqueStringsActivity editor, int position, String name) {
        row(editor, position).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the save button update the list before it is read.
        ShadowLooper.idleMainLooper();
    }

    // ---- settings ----

    @Test
    public void eachSettingIsSavedWhenTheScreenIsLeftAndShownAgain() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        check(activity, R.id.auto_delete_list_check_box, false);
        check(activity, R.id.reopen_dialog_check_box, false);
        check(activity, R.id.extended_adding_checkbox, false);
        // Unchecking this box stores DO_NOT_INSERT_INGREDIENT_AMOUNT as true, as checked below.
        check(activity, R.id.insertIngredientAmountsCbx, false);
        check(activity, R.id.enable_analytics, true);
        ((EditText) activity.findViewById(R.id.split_word_input)).setText("plus");
        // Pausing is what writes the values; none of the assertions below would pass without it.
        controller.pause();

        assertFalse(settings.getBoolean(MySettings.BOOL_KEY.AUTO_DELETE_LIST));
        assertFalse(settings.getBoolean(MySettings.BOOL_KEY.REOPEN_ADD_DIALOG));
        assertFalse(settings.getBoolean(MySettings.BOOL_KEY.EXTENDED_ADDING));
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.DO_NOT_INSERT_INGREDIENT_AMOUNT));
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.ANALYTICS_OPTED_IN));
        assertEquals("plus", settings.getString(MySettings.STRING_KEY.SPLIT_WORD));
        // This box is not changed by the test, so it reads back as on.
        assertTrue(settings.getBoolean(MySettings.BOOL_KEY.KEEP_SCREEN_ON));

        // A new screen reads the stored values back into its widgets.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.insertIngredientAmountsCbx)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.enable_analytics)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.keep_screen_on_check_box)).isChecked());
        assertEquals("plus", ((EditText) again.findViewById(R.id.split_word_input)).getText().toString());
    }

    @Test
    public void darkModeIsSavedAndAppliedAtOnce() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        Spinner darkMode = controller.get().findViewById(R.id.dark_mode_spinner);
        assertEquals(app.getString(R.string.dark_mode_auto), darkMode.getSelectedItem());
        // Position 1 gives MODE_NIGHT_YES and stores 1; position 2 later gives MODE_NIGHT_NO and
        // stores 2.
        darkMode.setSelection(1);
        // The spinner's selection listener runs from the main looper, so it has to be idled first.
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, settings.getInt(MySettings.INT_KEY.DARK_MODE));
        // The screen is recreated in the new mode and shows it.
        darkMode = controller.get().findViewById(R.id.dark_mode_spinner);
        assertEquals(app.getString(R.string.on), darkMode.getSelectedItem());
        darkMode.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, settings.getInt(MySettings.INT_KEY.DARK_MODE));
    }

    @Test
    public void orientationLockIsAppliedAtOnceAndOnOtherScreens() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The default is a portrait lock that follows the sensor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        check(activity, R.id.lock_screen_orientation_check_box, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // A screen built right after the box changes already uses the new orientation, with no
        // pause needed in between.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                Robolectric.buildActivity(RecipeListsActivity.class).setup().get().getRequestedOrientation());
        check(activity, R.id.lock_screen_orientation_check_box, true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void keepScreenOnIsAppliedOnTheListScreens() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masking with the flag isolates keep-screen-on from the window's other flags; it is on by
        // default.
        assertEquals(keepOn, Robolectric.buildActivity(RecipeListsActivity.class).setup().get()
                .getWindow().getAttributes().flags & keepOn);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        check(controller.get(), R.id.keep_screen_on_check_box, false);
        // The change reaches other screens only after the pause has saved it.
        controller.pause();
        assertEquals(0, Robolectric.buildActivity(RecipeListsActivity.class).setup().get()
                .getWindow().getAttributes().flags & keepOn);
    }

    /** Unchecks one box on the settings screen and leaves it. */
    private static void turnOff(int checkBox) {
        // Pausing saves the change, as in the settings test.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        check(controller.get(), checkBox, false);
        controller.pause();
    }

    private static RecipeActivity openRecipe(int recipeId, int tab) {
        RecipeActivity recipe = Robolectric.buildActivity(RecipeActivity.class,
                RecipeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), recipeId)).setup().get();
        ((ViewPager2) recipe.findViewById(R.id.viewPager)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper();
        return recipe;
    }

    @Test
    public void insertingIngredientAmountsIsAppliedToThePreparation() {
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        ListEntry pancakes = new ListEntry("Pancakes", 1);
        pancakes.setCooking("Whisk Flour, then Milk.");
        pancakes.insertIntoDatabase(db, false, false);
        // 200 g of Flour and 1 l of Milk; with amounts on, each ingredient name in the preparation
        // text is followed by its amount and unit in brackets.
        for (ListEntry ingredient : new ListEntry[]{new ListEntry("Flour", 200d, "g", -1, ""), new ListEntry("Milk", 1d, "l", -1, "")}) {
            ingredient.setCopyOf(pancakes.getId());
            ingredient.insertIntoDatabase(db, false, false);
        }
        db.close();
        assertEquals("Whisk Flour (200 g), then Milk (1 l).",
                ((TextView) openRecipe(pancakes.getId(), 2).findViewById(R.id.cookingTextView)).getText().toString());
        // Once the box is off, a newly opened recipe shows the preparation text as it is stored.
        turnOff(R.id.insertIngredientAmountsCbx);
        assertEquals("Whisk Flour, then Milk.",
                ((TextView) openRecipe(pancakes.getId(), 2).findViewById(R.id.cookingTextView)).getText().toString());
    }

    /** Adds an ingredient through the add popup and tells whether the popup opened again. */
    private static boolean addIngredientReopensThePopup(String name) {
        // Tab 1 of recipe 1 is where the add button is used.
        RecipeActivity recipe = openRecipe(1, 1);
        recipe.findViewById(R.id.add_floating_action_button).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog popup = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) popup.findViewById(R.id.entry_auto_complete_text)).setText(name);
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The popup reopened if a different dialog is now the latest one and it is showing.
        return ShadowDialog.getLatestDialog() != popup && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void reopeningTheAddPopupIsAppliedToIngredients() {
        assertTrue(addIngredientReopensThePopup("Salt"));
        // Reopening is on by default, so it is turned off between the two adds.
        turnOff(R.id.reopen_dialog_check_box);
        assertFalse(addIngredientReopensThePopup("Pepper"));
    }

    @Test
    public void rowsOpenTheEditorsTheShopAndBackup() {
        UniqueStringsActivity dictionary = editor(R.id.edit_old_entries_row);
        assertEquals(app.getString(R.string.title_activity_autocomplete_dictionary), dictionary.getTitle().toString());
        // On a fresh database the dictionary has no entries, so the message is shown.
        assertEquals(View.VISIBLE, dictionary.findViewById(R.id.no_entries_message).getVisibility());
        assertEquals(app.getString(R.string.there_are_no_autocomplete_entries),
                ((TextView) dictionary.findViewById(R.id.no_entries_message)).getText().toString());
        write("INSERT INTO UsedEntries (Name) VALUES ('Milk')");
        // A newly opened editor lists the inserted row; the editor opened above is not reloaded.
        assertEquals(List.of("Milk"), shown(editor(R.id.edit_old_entries_row)));

        UniqueStringsActivity units = editor(R.id.edit_amount_types_row);
        assertEquals(app.getString(R.string.amount_types), units.getTitle().toString());
        // The units of the fresh database, in their stored order.
        assertEquals(List.of("g", "drops", "kg", "Bottles"), shown(units));

        UniqueStringsActivity sections = editor(R.id.edit_sections_row);
        assertEquals(app.getString(R.string.sections), sections.getTitle().toString());
        assertEquals(List.of(app.getString(R.string.beverages), fruit()), shown(sections));

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.iap_row).performClick();
        assertEquals(IabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only test code sets the add-on as bought.
        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT, true);
        activity.findViewById(R.id.backup_restore_row).performClick();
        assertEquals(BackupRestoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- the editors ----

    @Test
    public void anEditorWithoutItsExtrasCloses() {
        // Without any extras the editor finishes at once; with only the table and column extras it
        // finishes as well.
        assertTrue(Robolectric.buildActivity(UniqueStringsActivity.class).setup().get().isFinishing());
        Intent noMessage = new Intent(app, UniqueStringsActivity.class)
                .putExtra(UniqueStringsActivity.EXTRA_TABLE_NAME, "Sections")
                .putExtra(UniqueStringsActivity.EXTRA_COLUMN_NAME, "Section");
        assertTrue(Robolectric.buildActivity(UniqueStringsActivity.class, noMessage).setup().get().isFinishing());
    }

    @Test
    public void renamesASectionAndAUnitEverywhere() {
        // A dictionary row using the fruit section and kg shows that renames reach UsedEntries
        // too.
        write("INSERT INTO UsedEntries (Name, Section, AmountType) VALUES ('Apples', ?, 'kg')", fruit());
        UniqueStringsActivity sections = editor(R.id.edit_sections_row);
        // Outside edit mode a tap does nothing.
        row(sections, 1).performClick();
        // Outside edit mode a tap opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // This menu item switches the editor into edit mode.
        shadowOf(sections).clickMenuItem(R.id.action_edit_save);
        rename(sections, 1, "Produce");
        assertEquals(List.of(app.getString(R.string.beverages), "Produce"), shown(sections));
        // Both demo entries in the fruit section now carry the new name, giving "Produce,Produce".
        assertEquals("Produce,Produce", query("SELECT Section FROM Entries WHERE Description IN (?, ?)",
                app.getString(R.string.strawberries), app.getString(R.string.potatoes)));
        assertEquals("Produce", query("SELECT Section FROM UsedEntries"));
        assertEquals("0", query("SELECT COUNT(*) FROM SectionsWeights WHERE Section=?", fruit()));
        // The weights are renamed, not copied: none remain under the old name and two exist under
        // the new one.
        assertEquals("2", query("SELECT COUNT(*) FROM SectionsWeights WHERE Section='Produce'"));

        UniqueStringsActivity units = editor(R.id.edit_amount_types_row);
        shadowOf(units).clickMenuItem(R.id.action_edit_save);
        // Position 2 is kg.
        rename(units, 2, "kilo");
        assertEquals(List.of("g", "drops", "kilo", "Bottles"), shown(units));
        assertEquals("kilo", query("SELECT AmountType FROM Entries WHERE Description=?", app.getString(R.string.potatoes)));
        assertEquals("kilo", query("SELECT AmountType FROM UsedEntries"));
    }

    @Test
    public void anEmptyOrTakenNameRenamesNothing() {
        UniqueStringsActivity units = editor(R.id.edit_amount_types_row);
        shadowOf(units).clickMenuItem(R.id.action_edit_save);
        // An empty name, a blank name and an existing name ("g") are each rejected, so the list
        // and the entries keep kg.
        rename(units, 2, "");
        rename(units, 2, " ");
        rename(units, 2, "g");
        assertEquals(List.of("g", "drops", "kg", "Bottles"), shown(units));
        assertEquals("kg", query("SELECT AmountType FROM Entries WHERE Description=?", app.getString(R.string.potatoes)));
    }

    @Test
    public void deletesASectionOrAUnitAndClearsItsUses() {
        write("INSERT INTO UsedEntries (Name, Section, AmountType) VALUES ('Apples', ?, 'kg')", fruit());
        UniqueStringsActivity sections = editor(R.id.edit_sections_row);
        // Delete buttons are hidden outside edit mode.
        assertEquals(View.GONE, row(sections, 1).findViewById(R.id.delete_entry_button).getVisibility());
        shadowOf(sections).clickMenuItem(R.id.action_edit_save);
        row(sections, 1).findViewById(R.id.delete_entry_button).performClick();
        assertEquals(List.of(app.getString(R.string.beverages)), shown(sections));
        // Both entries keep their rows but lose their section, so two empty values give ",".
        assertEquals(",", query("SELECT Section FROM Entries WHERE Description IN (?, ?)",
                app.getString(R.string.strawberries), app.getString(R.string.potatoes)));
        // The one dictionary row is left with an empty section.
        assertEquals("", query("SELECT Section FROM UsedEntries"));
        assertEquals("0", query("SELECT COUNT(*) FROM SectionsWeights WHERE Section=?", fruit()));

        UniqueStringsActivity units = editor(R.id.edit_amount_types_row);
        shadowOf(units).clickMenuItem(R.id.action_edit_save);
        row(units, 2).findViewById(R.id.delete_entry_button).performClick();
        assertEquals(List.of("g", "drops", "Bottles"), shown(units));
        // Deleting kg also clears the unit of the dictionary row.
        assertEquals("", query("SELECT AmountType FROM UsedEntries"));
    }

    @Test
    public void reordersUnitsButNotSections() {
        UniqueStringsActivity units = editor(R.id.edit_amount_types_row);
        // Move buttons are hidden outside edit mode.
        assertEquals(View.GONE, row(units, 1).findViewById(R.id.move_entry_up_button).getVisibility());
        shadowOf(units).clickMenuItem(R.id.action_edit_save);
        // In edit mode the first row's up button and the last row's down button are INVISIBLE
        // rather than GONE, so they keep their space.
        assertEquals(View.INVISIBLE, row(units, 0).findViewById(R.id.move_entry_up_button).getVisibility());
        assertEquals(View.INVISIBLE, row(units, 3).findViewById(R.id.move_entry_down_button).getVisibility());
        // g, drops, kg, Bottles becomes drops, g, kg, Bottles; moving Bottles up then gives drops,
        // g, Bottles, kg.
        row(units, 0).findViewById(R.id.move_entry_down_button).performClick();
        row(units, 3).findViewById(R.id.move_entry_up_button).performClick();
        assertEquals(List.of("drops", "g", "Bottles", "kg"), shown(units));
        // A newly opened editor shows the same order, so the moves were saved.
        assertEquals(List.of("drops", "g", "Bottles", "kg"), shown(editor(R.id.edit_amount_types_row)));

        UniqueStringsActivity sections = editor(R.id.edit_sections_row);
        shadowOf(sections).clickMenuItem(R.id.action_edit_save);
        // Sections get no move buttons, even in edit mode.
        assertEquals(View.GONE, row(sections, 0).findViewById(R.id.move_entry_down_button).getVisibility());
    }
}
