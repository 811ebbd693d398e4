package de.aldara.simpleshoppinglist.recipes.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.db.Database;
import de.aldara.simpleshoppinglist.util.db.LocalDataSource;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {

    /** The demo recipe (almond cake, 6 servings, 5 ingredients) is the first row of a new database. */
    private static final int DEMO_RECIPE = 1;

    private final Application app = RuntimeEnvironment.getApplication();

    private RecipeActivity open(int recipeId) {
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class,
                RecipeActivity.Companion.createIntent(app, recipeId)).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, waiting briefly for Coil, which loads pictures off the main thread. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private ListEntry savedRecipe() {
        return new LocalDataSource(new Database(app)).getRecipe(DEMO_RECIPE);
    }

    @Test
    public void opensWithTitlePictureAndThreeTabs() {
        RecipeActivity activity = open(DEMO_RECIPE);
        assertEquals(app.getString(R.string.almond_cake), activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blackOverlay).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.details_tab1_title), tabs.getTabAt(0).getText().toString());
        assertEquals(app.getString(R.string.details_tab2_title), tabs.getTabAt(1).getText().toString());
        assertEquals(app.getString(R.string.cooking_prep), tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void overviewEditsAreSavedAndTheLinkOpens() {
        RecipeActivity activity = open(DEMO_RECIPE);
        EditText title = activity.findViewById(R.id.descriptionEditText);
        EditText time = activity.findViewById(R.id.preparationTimeEditText);
        assertEquals(app.getString(R.string.almond_cake), title.getText().toString());
        assertEquals("30", time.getText().toString());

        title.setText("Almond tart");
        time.setText("45");
        ((EditText) activity.findViewById(R.id.noteEditText)).setText("Serve cold");
        ((EditText) activity.findViewById(R.id.linkEditText)).setText("example.org/tart");
        idle();
        ListEntry saved = savedRecipe();
        assertEquals("Almond tart", saved.getDescription());
        assertEquals(45, saved.getPreparationTime());
        assertEquals("Serve cold", saved.getNote());
        assertEquals("example.org/tart", saved.getLink());
        assertEquals("Almond tart", activity.getTitle().toString());

        activity.findViewById(R.id.openLinkButton).performClick();
        idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().equals("http://example.org/tart"));
    }
}
