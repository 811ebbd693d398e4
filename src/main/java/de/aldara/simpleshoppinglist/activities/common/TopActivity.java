/*
 * Base activity for the app's screens. It runs one-time start-up work, places each screen inside a
 * shared navigation-drawer layout, routes drawer selections and tracks started and resumed state.
 * Subclasses call setContentViewWithDrawer instead of setContentView; it inflates their layout
 * into a stub and only then builds the toolbar and drawer, so navigationView is set only after
 * that call. Drawer choices that open a screen finish the current screen and start the target
 * marked as first on the stack. For such screens, onBackPressed asks for a second press within two
 * seconds before leaving.
 */
package de.aldara.simpleshoppinglist.activities.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.BackupRestoreActivity;
import de.aldara.simpleshoppinglist.activities.IabActivity;
import de.aldara.simpleshoppinglist.activities.ImpressumActivity;
import de.aldara.simpleshoppinglist.activities.ListsActivity;
import de.aldara.simpleshoppinglist.activities.RecipeSearchActivity;
import de.aldara.simpleshoppinglist.activities.SettingsActivity;
import de.aldara.simpleshoppinglist.activities.recipelists.RecipeListsActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MailHelper;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.OrientationManager;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;

import java.util.UUID;

public class TopActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected NavigationView navigationView;
    private DrawerLayout drawer;

    /**
     * True between onStart and onStop, for subclasses to check.
     */
    protected boolean running;

    protected int helpOverlayId = -1;

    /**
     * True between onResume and onPause; read through isVisible.
     */
    private boolean visible;

    /**
     * The application the start-up work ran for: one per process, so it runs once.
     */
    private static Application startedApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start-up work, on whatever screen the app starts; night mode before the first screen is
        // created.
        if (startedApplication != getApplication()) {
            startedApplication = getApplication();
            MySettings settings = new MySettings(this);
            settings.applyDarkMode();
            // An empty APP_UUID gets a random UUID stored immediately, so the id is created on
            // first launch and kept after that.
            if (settings.getString(MySettings.STRING_KEY.APP_UUID).isEmpty())
                settings.setStringNow(MySettings.STRING_KEY.APP_UUID, UUID.randomUUID().toString());
            RecipeScrapeService.getInstance().init(getApplicationContext());
            ImageCache.getInstance().refresh();
        }
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after the superclass on every screen creation, so each subclass gets the
        // orientation lock without calling it itself.
        OrientationManager.getInstance().lock(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        running = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        running = false;
    }

    /**
     * The drawer layout becomes the content and the subclass layout replaces the to_include stub,
     * so the subclass can find its own views after this returns.
     */
    protected void setContentViewWithDrawer(int layoutId) {
        super.setContentView(R.layout.drawer_activity);
        ViewStub sv = findViewById(R.id.to_include);
        sv.setLayoutResource(layoutId);
        sv.inflate();
        createNavigationDrawer();
    }

    private void createNavigationDrawer() {
        drawer = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar only here; before this call getSupportActionBar can
        // return null, which is why onCreate and changeNavigationBarColor check it.
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        updateNavDrawerForFeature();
    }

    private void updateNavDrawerForFeature() {
        MySettings mySettings = new MySettings(this);

        boolean categoriesHelpSeen = mySettings.getBoolean(MySettings.BOOL_KEY.HELP_CATS_SHOWN);
        boolean listsHelpSeen = mySettings.getBoolean(MySettings.BOOL_KEY.HELP_LISTS_SHOWN);

        // A user who has seen neither help screen is treated as new. The feature is marked as
        // introduced so the 'new' label and the forced drawer opening below are skipped.
        if(!categoriesHelpSeen && !listsHelpSeen) {
            // User has never used the app -> dont show feature coming paragraph
            mySettings.setBooleanNow(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED, true);
        }

        // For a user who has seen a help screen but not this feature, the recipe-lists item gets
        // the 'new' suffix and is checked on every creation. The drawer is opened automatically
        // only once, and NAV_DRAWER_FORCED records that.
        if(!mySettings.getBoolean(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED)) {
            MenuItem navItem = navigationView.getMenu().findItem(R.id.nav_recipe_lists);
            String recipeListsText = navItem.getTitle() + " " + getString(R.string.new_extension);
            navItem.setTitle(recipeListsText);
            navItem.setChecked(true);

            if(!mySettings.getBoolean(MySettings.BOOL_KEY.NAV_DRAWER_FORCED)) {
                drawer.openDrawer(GravityCompat.START);
                mySettings.setBooleanNow(MySettings.BOOL_KEY.NAV_DRAWER_FORCED, true);
            }
        }
    }

    /**
     * colorId is a colour resource used as the action bar's background drawable; nothing changes
     * while there is no action bar.
     */
    protected void changeNavigationBarColor(int colorId) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, colorId));
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent intent = null;
        // Items that set intent open an app screen. The FAQ, help-mail and store-rating items
        // start their own external actions and leave intent null, so afterwards only the drawer
        // closes.
        switch (item.getItemId()) {
            case R.id.nav_recipe_categories:
                intent = new Intent(this, ListsActivity.class);
                intent.putExtra(Constants.EXTRA_MODE, Constants.MODE_RECIPE);
                break;
            case R.id.nav_recipe_search:
                intent = new Intent(this, RecipeSearchActivity.class);
                break;
            case R.id.nav_shopping_lists:
                intent = new Intent(this, ListsActivity.class);
                intent.putExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY);
                break;
            case R.id.nav_recipe_lists:
                intent = new Intent(this, RecipeListsActivity.class);
                break;

            case R.id.nav_addons:
                intent = new Intent(this, IabActivity.class);
                break;
            case R.id.nav_backup:
                intent = new Intent(this, BackupRestoreActivity.class);
                break;
            case R.id.nav_settings:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.nav_help_faq:
                Intent faq = new Intent(Intent.ACTION_VIEW);
                faq.setData(Uri.parse("https://www.maker-site.example/projekte/rezept-und-einkaufsliste/faq/"));
                startActivity(faq);
                break;
            case R.id.nav_help_email:
                MailHelper.sendHelpMail(this);
                break;
            case R.id.nav_rate_in_store:
                Uri uriPlay = Uri.parse("https://play.google.com/store/apps/details?id=com.example.shoppinglist");
                Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriPlay);
                startActivity(intentMarket);
                break;
            case R.id.nav_impressum:
                intent = new Intent(this, ImpressumActivity.class);
                break;
        }

        // Navigating finishes this screen and marks the target as first on the stack, which makes
        // its back press ask for confirmation; CLEAR_TOP removes screens above an existing
        // instance of the target.
        if(intent != null) {
            finish();
            intent.putExtra(Constants.EXTRA_IS_FIRST_ACTIVITY_ON_STACK, true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else {
            drawer.closeDrawer(GravityCompat.START);
        }

        // Returning false leaves the tapped item unselected in the drawer.
        return false;
    }

    /**
     * Time of the last back press that only showed the warning toast; 0 until the first one.
     */
    private long lastBackPressed = 0L;

    @Override
    public void onBackPressed() {
        // Back leaves at once in three cases: the screen was started for a result, the press comes
        // within 2000 ms of the previous warning, or the screen is neither marked first on the
        // stack nor ListsActivity. Otherwise the press only warns. Example: ListsActivity warns at
        // t=10000, and a press at t=11500 closes it because 1500 <= 2000.
        if(wasCalledForResult() || System.currentTimeMillis() - lastBackPressed <= 2000L || (!getIntent().getBooleanExtra(Constants.EXTRA_IS_FIRST_ACTIVITY_ON_STACK, false) && getClass() != ListsActivity.class))
            super.onBackPressed();
        else {
            lastBackPressed = System.currentTimeMillis();
            Toast.makeText(this, R.string.press_again_to_close_app, Toast.LENGTH_SHORT).show();
        }
    }

    protected boolean wasCalledForResult() {
        // A calling activity exists only when this screen was started with startActivityForResult;
        // a plain start returns null.
        return getCallingActivity() != null;
    }

    public Context getContext() {
        return this;
    }

    public boolean isVisible() {
        return visible;
    }
}
