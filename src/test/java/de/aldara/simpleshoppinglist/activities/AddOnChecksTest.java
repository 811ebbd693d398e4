/*
 * The tests build each screen with Robolectric through start, which clears the dialog record and
 * idles the main looper so posted checks have run. The assert helpers then read the latest dialog
 * or the snackbar by its view id, click its button and expect IabActivity as the next started
 * activity. Purchases are simulated by writing add-on flags with MySettings.setBooleanNow before a
 * screen is started, so the screen reads them while it is created. returningUser marks the help
 * screens as seen, so the only dialog a screen raises is the one under test.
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
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListActivity;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListsActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;

/**
 * Each gated job without its add-on shows the buy prompt (or the add-on snackbar), whose button
 * opens the add-on shop; with the add-on bought (set here through MySettings) the job runs.
 */
@RunWith(RobolectricTestRunner.class)
public class AddOnChecksTest {

    /**
     * The Robolectric application; both the settings below and the screens started here read their
     * preferences through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final MySettings settings = new MySettings(context);

    @Before
    public void returningUser() {
        // Without these flags a first-run help or introduction dialog could be the latest dialog,
        // and dialog() would then return it instead of the buy prompt.
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, true);
        settings.setBooleanNow(MySettings.BOOL_KEY.HELP_CATS_SHOWN, true);
        settings.setBooleanNow(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED, true);
    }

    /**
     * ShadowAlertDialog.reset comes first so that dialog() and the assertNull checks see only
     * dialogs from this screen. setup drives the activity to resumed, and the idle runs work the
     * screen posted while starting, such as a gate check that shows its prompt.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ShadowAlertDialog.reset();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Returns the latest dialog since the last reset, or null if none has been shown.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The idle lets work posted by the click run before the check. getNextStartedActivity removes
     * the intent it returns, so an intent from an earlier click cannot satisfy a later check.
     */
    private void assertOpensTheShop(Activity activity, View button) {
        button.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(IabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertBuyPrompt(Activity activity) {
        // Compared through the string resource, so the check follows the app's own text rather
        // than a fixed wording.
        assertEquals(context.getString(R.string.funciton_not_availavle), shadowOf(dialog()).getTitle().toString());
        assertOpensTheShop(activity, dialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private void assertAddOnSnackbar(Activity activity) {
        // a snackbar still up (from the screen before) slides out before the new one shows
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The snackbar's views are found through the activity, so this needs the snackbar to be
        // attached inside the activity's view tree.
        assertEquals(context.getString(R.string.only_available_as_addon),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertOpensTheShop(activity, activity.findViewById(R.id.snackbar_action));
    }

    private void assertTermsPopup() {
        assertEquals(context.getString(R.string.sync_list), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void listSyncGatesSubscribing() {
        // Both intents name their target class explicitly; only the data Uri carries the link the
        // screen acts on.
        Intent listLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/sync.php?key=wKEY1"), context, ListsActivity.class);
        Intent categoryLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://listsync.example/category.php?accessKey=A1"), context, SubscribeCategoryActivity.class);

        assertBuyPrompt(start(ListsActivity.class, listLink));
        assertBuyPrompt(start(SubscribeCategoryActivity.class, categoryLink));

        // With the sync add-on, both links get past the gate and open the terms popup, which is
        // titled sync_list, instead of the buy prompt.
        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        start(ListsActivity.class, listLink);
        assertTermsPopup();
        start(SubscribeCategoryActivity.class, categoryLink);
        assertTermsPopup();

        // The category subscription also takes the all-products add-on.
        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, false);
        // The sync flag was just cleared, so only the all-products flag can let this subscription
        // through.
        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_ALL_BOUGHT, true);
        start(SubscribeCategoryActivity.class, categoryLink);
        assertTermsPopup();
    }

    @Test
    public void externalRecipesGateImportingFromARecipeSite() throws Exception {
        // The supported sites, which the app loads at start.
        RecipeScrapeService.getInstance().init(context);
        // init loads the list of supported sites off the main thread; await idles the main looper
        // until that list is non-empty and fails after 30 s.
        TestServer.await(() -> !RecipeScrapeService.getInstance().getRecipeScrapers().isEmpty());
        Intent siteLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://127.0.0.1:1/cake.html"), context, ListsActivity.class);
        assertBuyPrompt(start(ListsActivity.class, siteLink));

        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES, true);
        start(ListsActivity.class, siteLink);
        // start cleared the dialog record, so null means that opening the link raised no dialog at
        // all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void exportGatesBackupAndRestore() {
        SettingsActivity settingsScreen = start(SettingsActivity.class, new Intent(context, SettingsActivity.class));
        settingsScreen.findViewById(R.id.backup_restore_row).performClick();
        assertBuyPrompt(settingsScreen);

        // The all-products add-on unlocks it as well as its own.
        for (MySettings.BOOL_KEY addOn : new MySettings.BOOL_KEY[]{MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT, MySettings.BOOL_KEY.IAB_ALL_BOUGHT}) {
            // The export flag is cleared on every pass, so the second pass has IAB_ALL_BOUGHT
            // alone.
            settings.setBooleanNow(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT, false);
            settings.setBooleanNow(addOn, true);
            // Each click is checked on its own: the reset drops any dialog from the previous pass.
            ShadowAlertDialog.reset();
            settingsScreen.findViewById(R.id.backup_restore_row).performClick();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(BackupRestoreActivity.class.getName(), shadowOf(settingsScreen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void recipeListsGateThePlannerAndTheRecipeSearch() {
        RecipeListsActivity plans = start(RecipeListsActivity.class, new Intent(context, RecipeListsActivity.class));
        plans.findViewById(R.id.add_floating_action_button).performClick();
        // Without the add-on, the floating button opens no dialog; the snackbar below is the only
        // response.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertAddOnSnackbar(plans);
        // Opens recipe list 1 directly, which shows the same add-on snackbar.
        assertAddOnSnackbar(start(RecipeListActivity.class, RecipeListActivity.intentWithRecipeListId(context, 1)));
        RecipeSearchActivity search = start(RecipeSearchActivity.class, new Intent(context, RecipeSearchActivity.class));
        assertFalse(search.findViewById(R.id.search_button).isEnabled());
        assertAddOnSnackbar(search);

        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_RECIPE_LISTS, true);
        plans = start(RecipeListsActivity.class, new Intent(context, RecipeListsActivity.class));
        // With the add-on, no snackbar view exists at all, so findViewById returns null.
        assertNull(plans.findViewById(R.id.snackbar_text));
        plans.findViewById(R.id.add_floating_action_button).performClick();
        assertTrue(dialog().isShowing());
        search = start(RecipeSearchActivity.class, new Intent(context, RecipeSearchActivity.class));
        assertTrue(search.findViewById(R.id.search_button).isEnabled());
        assertNull(search.findViewById(R.id.snackbar_text));
    }

    @Test
    public void noAdsHidesTheBanner() {
        // The same intent is reused for both starts, so the no-ads flag is the only difference
        // between the two screens.
        Intent intent = new Intent(context, ListsActivity.class).putExtra("MODE", 1);
        assertEquals(View.VISIBLE, start(ListsActivity.class, intent).findViewById(R.id.adView).getVisibility());
        settings.setBooleanNow(MySettings.BOOL_KEY.IAB_NO_ADS_BOUGHT, true);
        assertEquals(View.GONE, start(ListsActivity.class, intent).findViewById(R.id.adView).getVisibility());
    }
}
