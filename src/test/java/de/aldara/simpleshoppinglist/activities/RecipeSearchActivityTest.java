/*
 * Robolectric tests drive the recipe search screen through its widgets. setUp stores a second
 * recipe with two ingredients, starts the screen, lets its paused background work finish and
 * records the unfiltered autocomplete suggestions. The helpers choose, chosen and search act as
 * the user would and read back the chosen ingredients and the descriptions of the found recipes.
 * Background tasks wait on a paused executor, so every step that starts one must call
 * finishBackgroundWork before asserting. The tests cover matching all or one ingredient, opening
 * and deleting a found recipe, and input that is empty, repeated or matches nothing.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class RecipeSearchActivityTest {

    /**
     * Holds AsyncTask work until runAll is called, so each test decides when the database loads
     * finish instead of racing them.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private RecipeSearchActivity activity;
    private AutoCompleteTextView input;
    private int pancakesId;
    /**
     * Taken in setUp before anything is typed; choose relies on these positions because the live
     * adapter filters as the field's text changes.
     */
    private final List<String> suggestions = new ArrayList<>();

    @Before
    public void setUp() {
        // Must run before the activity is built, so that the tasks the activity starts go to the
        // paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // Only test code sets the add-on as bought.
        new MySettings(RuntimeEnvironment.getApplication()).setBooleanNow(MySettings.BOOL_KEY.IAB_RECIPE_LISTS, true);
        // A second recipe beside the demo almond cake (eggs, ground almonds, sugar, butter, ...).
        SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
        EntryList category = new EntryList("Breakfast", 1);
        category.insertIntoDatabase(db);
        ListEntry pancakes = new ListEntry("Pancakes", category.getId());
        pancakes.insertIntoDatabase(db, false, false);
        // Kept to compare the extras of the intent that opens this recipe later on.
        pancakesId = pancakes.getId();
        for (String name : new String[]{"Eggs", "Milk"}) {
            ListEntry ingredient = new ListEntry(name, 1d, "", -1, "");
            // Links each ingredient to the pancake recipe; Milk reaches the suggestions only
            // through this link.
            ingredient.setCopyOf(pancakesId);
            ingredient.insertIntoDatabase(db, false, false);
        }
        db.close();

        // setup() runs create, start and resume, but the loading tasks it queues stay paused until
        // finishBackgroundWork.
        ActivityController<RecipeSearchActivity> controller = Robolectric.buildActivity(RecipeSearchActivity.class).setup();
        activity = controller.get();
        input = activity.findViewById(R.id.input_edit_text);
        finishBackgroundWork();
        // The suggestions before any typing filters them.
        for (int i = 0; i < input.getAdapter().getCount(); i++)
            suggestions.add((String) input.getAdapter().getItem(i));
    }

    /**
     * Background work runs first, then the main looper, so results posted back from the tasks
     * reach the views before any assertion.
     */
    private void finishBackgroundWork() {
        background.runAll();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a suggestion of the drop-down as the user does: its text goes into the field, then the listener runs. */
    private void choose(String ingredient) {
        // The index comes from the unfiltered snapshot and is passed as both position and id.
        int position = suggestions.indexOf(ingredient);
        assertTrue("no suggestion " + ingredient, position >= 0);
        input.setText(ingredient);
        // Parent and view are null, so the listener gets only the position and whatever text is
        // already in the field; that is why setText runs first.
        input.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private List<String> chosen() {
        ListView list = activity.findViewById(R.id.ingredients_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    private List<String> search() {
        activity.findViewById(R.id.search_button).performClick();
        finishBackgroundWork();
        ListView found = activity.findViewById(R.id.found_recipes_listview);
        List<String> names = new ArrayList<>();
        // A hidden result list counts as no result, so "nothing found" and "search not shown" both
        // give an empty list.
        if (found.getVisibility() == View.VISIBLE)
            for (int i = 0; i < found.getAdapter().getCount(); i++)
                names.add(((ListEntry) found.getAdapter().getItem(i)).getDescription());
        return names;
    }

    @Test
    public void findsRecipesByAllOrOneIngredientAndOpensOne() {
        // Ingredients of recipes in active categories, each once, sorted.
        assertEquals(List.of(activity.getString(R.string.bitter_almond_extract), activity.getString(R.string.butter),
                activity.getString(R.string.eggs), activity.getString(R.string.ground_almonds), "Milk",
                activity.getString(R.string.sugar)), suggestions);
        // Eggs and Sugar with the default "all" mode: only the almond cake has both, so it is the
        // single hit.
        choose(activity.getString(R.string.eggs));
        choose(activity.getString(R.string.sugar));
        // The chosen list keeps the order of choosing.
        assertEquals(List.of("Eggs", "Sugar"), chosen());
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonAll)).isChecked());
        assertEquals(List.of(activity.getString(R.string.almond_cake)), search());

        // Back leaves the results and shows the search form again, and the chosen ingredients
        // stay, as the later list of Sugar and Milk shows.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());
        ((RadioButton) activity.findViewById(R.id.radioButtonOne)).performClick();
        assertFalse(((RadioButton) activity.findViewById(R.id.radioButtonAll)).isChecked());
        choose("Milk");
        ListView chosenView = activity.findViewById(R.id.ingredients_list_view);
        // Tapping row 0 removes Eggs; the remaining Sugar and the newly added Milk are left in
        // their order.
        chosenView.performItemClick(null, 0, 0);
        assertEquals(List.of("Sugar", "Milk"), chosen());
        // In "one" mode Sugar matches the almond cake and Milk matches Pancakes; the order of the
        // two hits is not fixed, hence containsAll.
        List<String> found = search();
        assertEquals(2, found.size());
        assertTrue(found.containsAll(List.of(activity.getString(R.string.almond_cake), "Pancakes")));

        ListView foundView = activity.findViewById(R.id.found_recipes_listview);
        int pancakes = found.indexOf("Pancakes");
        // getView builds a fresh row, and clicking it runs the listener the adapter put on that
        // row.
        foundView.getAdapter().getView(pancakes, null, foundView).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
        // Bundle has no value equality, so the extras are compared through their string form.
        assertEquals(RecipeActivity.Companion.createIntent(activity, pancakesId).getExtras().toString(),
                opened.getExtras().toString());

        // deleting a found recipe from its long-press menu searches again
        foundView.getAdapter().getView(pancakes, null, foundView).performLongClick();
        // Item 3 of the long-press menu deletes the recipe; the search then runs again in the
        // background.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        finishBackgroundWork();
        assertEquals(1, foundView.getAdapter().getCount());
        assertEquals(activity.getString(R.string.almond_cake), ((ListEntry) foundView.getAdapter().getItem(0)).getDescription());
        // once none is left, the search shows again
        foundView.getAdapter().getView(0, null, foundView).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        finishBackgroundWork();
        // With no recipe left to show, the screen falls back to the search form.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());
    }

    @Test
    public void emptyOrRepeatedIngredientIsNotAddedAndNoMatchStaysInSearch() {
        input.setText("");
        // Empty text at position 0 must add nothing.
        input.getOnItemClickListener().onItemClick(null, null, 0, 0);
        choose("Milk");
        // A second pick of the same ingredient is ignored, leaving one Milk.
        choose("Milk");
        assertEquals(List.of("Milk"), chosen());
        choose(activity.getString(R.string.sugar));

        // No recipe has both Milk and Sugar, so "all" mode finds nothing.
        assertTrue(search().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_container).getVisibility());
        assertEquals(activity.getString(R.string.recipe_search_no_results),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The button is enabled again after the search, so the user can search once more.
        assertTrue(activity.findViewById(R.id.search_button).isEnabled());
    }
}
