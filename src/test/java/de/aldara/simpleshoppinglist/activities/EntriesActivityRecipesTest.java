package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.adapters.ListEntryAdapter;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class EntriesActivityRecipesTest {

    /** The demo data: category "Cakes" (1) holding the recipe "Almond cake" (1) and its ingredients. */
    private static final int CAKES = 1;
    private final Application app = RuntimeEnvironment.getApplication();

    private EntriesActivity open(int id, int mode) {
        Intent intent = new Intent(app, EntriesActivity.class).putExtra("ID", id).putExtra("MODE", mode);
        EntriesActivity activity = Robolectric.buildActivity(EntriesActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ListEntryAdapter adapter(Activity activity) {
        return (ListEntryAdapter) ((ListView) activity.findViewById(R.id.entries_list_view)).getAdapter();
    }

    private static View row(Activity activity, int position) {
        ListView listView = activity.findViewById(R.id.entries_list_view);
        return listView.getAdapter().getView(position, null, listView);
    }

    private static List<String> shown(Activity activity) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < adapter(activity).getCount(); i++)
            result.add(adapter(activity).getEntry(i).getDescription());
        return result;
    }

    private void exec(String sql, Object... args) {
        Database database = new Database(app);
        database.getWritableDatabase().execSQL(sql, args);
        database.close();
    }

    private int count(String sql, String... args) {
        Database database = new Database(app);
        Cursor c = database.getReadableDatabase().rawQuery(sql, args);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        database.close();
        return count;
    }

    private void insertRecipe(String name) {
        Database database = new Database(app);
        new ListEntry(name, CAKES).insertIntoDatabase(database.getWritableDatabase(), false, false);
        database.close();
    }

    private int newCategory(String name) {
        Database database = new Database(app);
        EntryList category = new EntryList(name, 1);
        category.insertIntoDatabase(database.getWritableDatabase());
        database.close();
        return category.getId();
    }

    private static AlertDialog addDialog(Activity activity, String text) {
        activity.findViewById(R.id.add_floating_action_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.entry_auto_complete_text)).setText(text);
        return dialog;
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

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
        exec("UPDATE Entries SET RemotePicture='cake.jpg' WHERE ID=1");
        insertRecipe("Zucchini soup");
        insertRecipe("Apple pie");
        String almondCake = app.getString(R.string.almond_cake);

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
        activity = open(CAKES, 0);
        assertEquals(Arrays.asList(almondCake, "Apple pie", "Zucchini soup"), shown(activity));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.entry_picture_imageview).getVisibility());

        settings.setBooleanNow(MySettings.BOOL_KEY.SHOW_RECIPE_IMAGES, false);
        activity = open(0, 0);
        assertEquals(app.getString(R.string.all_recipes), activity.getTitle().toString());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.entry_picture_imageview).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.pictures_available_image).getVisibility());
    }

    @Test
    public void aNameCreatesAndOpensARecipeAndEmptyNamesOrForeignLinksCreateNothing() {
        EntriesActivity activity = open(CAKES, 0);
        AlertDialog dialog = addDialog(activity, "https://example.org/soup");
        assertEquals(View.GONE, dialog.findViewById(R.id.amount_extra).getVisibility());
        TextView info = dialog.findViewById(R.id.scrapeableRecipeInfoTextView);
        assertEquals(app.getString(R.string.recipe_link_unsupported), info.getText().toString());
        ok(dialog);
        assertEquals(app.getString(R.string.recipe_link_unsupported), ShadowToast.getTextOfLatestToast());

        ok(addDialog(activity, "  "));
        assertEquals(1, count("SELECT COUNT(*) FROM Entries WHERE ID_List=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog = addDialog(activity, "drecipe://abc");
        info = dialog.findViewById(R.id.scrapeableRecipeInfoTextView);
        assertEquals(app.getString(R.string.recipe_link_shared), info.getText().toString());
        ((TextView) dialog.findViewById(R.id.entry_auto_complete_text)).setText("Soup");
        assertEquals(View.GONE, info.getVisibility());
        ok(dialog);
        int soup = count("SELECT ID FROM Entries WHERE ID_List=1 AND Description='Soup'");
        assertTrue(soup > 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(soup, opened.getIntExtra("RECIPE_ID", 0));
    }

    @Test
    public void openEditDeleteAndMoveRecipes() {
        int soups = newCategory("Soups");
        insertRecipe("Zucchini soup");
        EntriesActivity activity = open(CAKES, 0);
        row(activity, 0).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("RECIPE_ID", 0));

        longPressAndChoose(activity, 0, 0);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, edit.findViewById(R.id.amount_extra).getVisibility());
        ((TextView) edit.findViewById(R.id.entry_auto_complete_text)).setText("Almond tart");
        ok(edit);
        assertEquals(Arrays.asList("Almond tart", "Zucchini soup"), shown(activity));

        longPressAndChoose(activity, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListsActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(7, pick.intent.getIntExtra("MODE", 0));
        assertEquals(7, pick.requestCode);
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
        EntriesActivity planner = open(CAKES, 765);
        assertEquals(View.GONE, planner.findViewById(R.id.add_floating_action_button).getVisibility());
        row(planner, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(planner).getResultCode());
        assertEquals(1, shadowOf(planner).getResultIntent().getIntExtra("selectedRecipeId", 0));
        assertTrue(planner.isFinishing());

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
}
