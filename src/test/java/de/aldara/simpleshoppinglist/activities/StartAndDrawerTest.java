/*
 * Checks the launcher start and the navigation drawer of ListsActivity. launch resolves the
 * package's launch intent, asserts that it targets ListsActivity and builds that activity with it,
 * so each test starts as the launcher would. shows walks a view tree depth first to find visible
 * text. The drawer test starts a fresh ListsActivity for each menu item, reads the intent that
 * item starts, and builds the target screen from that same intent.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListsActivity;
import de.aldara.simpleshoppinglist.util.MySettings;

@RunWith(RobolectricTestRunner.class)
public class StartAndDrawerTest {

    private Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // This is null if the manifest declares no launcher activity, which would fail on the next
        // line.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ListsActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(ListsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns true at the first TextView that is shown and whose text contains the string,
     * searching containers child by child depth first; isShown also needs every ancestor to be
     * visible.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void launchShowsTheDemoShoppingList() {
        Activity activity = launch();
        assertEquals(activity.getString(R.string.shopping_lists), activity.getTitle().toString());
        // The demo shop's name must be visible somewhere inside the drawer layout after launch.
        assertTrue(shows(activity.findViewById(R.id.drawer_layout), activity.getString(R.string.example_shop)));
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        // LinkedHashMap keeps the listed order; both the recipe-category and the shopping-list
        // items are expected to lead to ListsActivity.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_recipe_categories, ListsActivity.class);
        screens.put(R.id.nav_recipe_search, RecipeSearchActivity.class);
        screens.put(R.id.nav_shopping_lists, ListsActivity.class);
        screens.put(R.id.nav_recipe_lists, RecipeListsActivity.class);
        screens.put(R.id.nav_addons, IabActivity.class);
        screens.put(R.id.nav_backup, BackupRestoreActivity.class);
        screens.put(R.id.nav_settings, SettingsActivity.class);
        screens.put(R.id.nav_impressum, ImpressumActivity.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            // A new launch for each item means the queue of started intents holds only the intent
            // of that item.
            ListsActivity activity = (ListsActivity) launch();
            Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
            // Calls the activity's listener directly instead of tapping the drawer, so drawer
            // animation plays no part.
            activity.onNavigationItemSelected(menu.findItem(screen.getKey()));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screen.getValue().getName(), started.getComponent().getClassName());
            // The target is built from the very intent the item started, so the extras the item
            // set reach it; the screen must not close itself at once.
            Activity opened = Robolectric.buildActivity(screen.getValue().asSubclass(Activity.class), started).setup().get();
            assertFalse(opened.isFinishing());
        }

        ListsActivity activity = (ListsActivity) launch();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The help items leave the app: the FAQ opens a web address ending in /faq/, mail goes out
        // as a wrapped SENDTO, and rating opens a store details link.
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_help_faq));
        Intent faq = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertTrue(faq.getDataString().endsWith("/faq/"));
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_help_email));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_rate_in_store));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("details?id="));
    }

    @Test
    public void startUpWorkRunsOnceOnWhicheverScreenTheAppStarts() throws Exception {
        MySettings settings = new MySettings(RuntimeEnvironment.getApplication());
        // Start-up work is triggered from SettingsActivity, not the launcher screen, and gives the
        // install an app UUID.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        String uuid = settings.getString(MySettings.STRING_KEY.APP_UUID);
        assertFalse(uuid.isEmpty());
        // The scraper list arrives asynchronously; await polls until the setting is no longer
        // empty.
        TestServer.await(() -> !settings.getString(MySettings.STRING_KEY.EXTERNAL_RECIPE_SCRAPERS_V2).isEmpty());
        launch();
        // Launching ListsActivity afterwards leaves the UUID unchanged, so no new one is made on
        // the second screen.
        assertEquals(uuid, settings.getString(MySettings.STRING_KEY.APP_UUID));
    }
}
