/*
 * Shows either the user's shopping lists or their recipe categories from the local `Lists` table,
 * depending on a mode read from the launching intent or from the last saved mode. onCreate picks
 * theme, title and mode, and handles share and link intents by subscribing to a shared list or
 * importing a recipe. onResume then calls loadData, which queries the lists matching the search
 * text, may prepend an aggregate row, refreshes the adapter and can start the down-sync queue.
 * Background tasks report back through finishedAsyncTask, which hides progress overlays, chains
 * down-syncers one at a time and opens imported recipes. The fields edit, search and filter hold
 * the view state that every loadData call reads.
 */
package de.aldara.simpleshoppinglist.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.WriteStorageActivity;
import de.aldara.simpleshoppinglist.adapters.EntryListAdapter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskExecuter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskFinished;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskResults;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskTypes;
import de.aldara.simpleshoppinglist.asynctasks.ImportRecipeTask;
import de.aldara.simpleshoppinglist.asynctasks.ListDownSyncer;
import de.aldara.simpleshoppinglist.asynctasks.SubscribeListTask;
import de.aldara.simpleshoppinglist.asynctasks.SyncCategoriesTask;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.InvalidKeyException;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.RecipeScrapeService;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.model.RecipeScraperDto;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ListsActivity extends WriteStorageActivity implements AsyncTaskExecuter {


    /**
     * Lets anonymous listeners reach the activity, since inside them `this` is the listener
     * object.
     */
    private final ListsActivity activity = this;
    /**
     * Rebuilt from scratch on every loadData call and set to null in onPause, so it is null
     * between a pause and the next resume; showHideTitleBarItems checks for that.
     */
    private List<EntryList> entryLists;
    private ListView shopsListView;
    private EntryListAdapter adapter;
    private EditText searchField;
    private MenuItem searchMenuItem;
    private MenuItem editMenuItem;
    /**
     * Holds MODE_ENTRY, MODE_RECIPE or one of the REQUEST_SELECT_* pick codes, and decides list
     * type, title, theme, nav bar colour and whether the edit item is shown.
     */
    private int mode;
    private View progressOverlaySubscribing;
    private View progressOverlayImporting;
    private ProgressBar loadingIndicator;
    private DrawerLayout drawer;
    /**
     * Passed to the adapter on each load, flipped by the edit menu item and forced back to false
     * when no rows remain.
     */
    private boolean edit = false;
    /**
     * While true, loadData leaves out the aggregate row, and the back key closes the search
     * instead of the screen.
     */
    private boolean search = false;
    /**
     * Bound into the LIKE pattern as %filter%, so an empty filter matches every name.
     */
    private String filter = "";
    /**
     * Set when the user leaves to read the analytics terms, so that onResume can show the question
     * once more.
     */
    private boolean closedForReadingTerms = false;
    /**
     * Queue of down-syncers. It is null until the first startDownSync, and loadData only starts
     * syncing while it is null, so the automatic sync runs once per activity instance; a
     * successful subscription starts a fresh queue.
     */
    private List<ListDownSyncer> tasks;
    private TextWatcher searchFieldListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every keystroke stores the text and reloads from the database, so the list narrows
            // as the user types.
            ListsActivity.this.filter = s.toString();
            ListsActivity.this.loadData();
        }
    };
    private static boolean exporting = false;
    private static final String TAG = "ShopsActivity";
    /**
     * While true, onOptionsItemSelected ignores every menu item except home; hideOverlay clears
     * it.
     */
    private boolean helpShown = false;

    /**
     * Must run after setContentViewWithDrawer in onCreate, because the lookups below need the
     * inflated layout, and the later code uses these fields without null checks.
     */
    private void bindViews() {
        shopsListView = findViewById(R.id.shops_list_view);
        searchField = findViewById(R.id.search_field);
        searchField.addTextChangedListener(searchFieldListener);
        progressOverlaySubscribing = findViewById(R.id.progress_overlay);
        progressOverlayImporting = findViewById(R.id.progress_overlay_importrecipe);
        loadingIndicator = findViewById(R.id.loading_indicator);
        drawer = findViewById(R.id.drawer_layout);

        FloatingActionButton fab = findViewById(R.id.add_floating_action_button);
        fab.setOnClickListener(v -> {
            addShoppingListPopup();
        });
    }

    /**
     * Loads the shopping lists / recipe categories from database
     */
    private void loadData() {
        entryLists = new ArrayList<>();
        Database db = new Database(activity);
        SQLiteDatabase dbase = db.getReadableDatabase();

        // recipe and category pick modes show categories (type 1), all others shopping lists (type 0)
        int type = Constants.TYPE_ENTRY;
        if (Util.isRecipeMode(mode)) {
            type = Constants.TYPE_RECIPE;
        }
        // The type is spliced in as an int while the user's search text is bound as a parameter.
        // Only rows with State 1 are read, sorted by name regardless of case.
        String query = "SELECT * FROM `Lists`" +
                " WHERE `State`='1' AND `Type`='" + type + "' AND `Name` LIKE ? ORDER BY " +
                "`Name` COLLATE NOCASE";
        Log.d(TAG, "Query: " + query);
        // For example, filter "mi" gives the pattern %mi%, which matches "Milk" and "Tomatoes and
        // mint", since SQLite LIKE ignores ASCII case.
        Cursor cursor = dbase.rawQuery(query, new String[] {"%" + filter + "%"});
        if (cursor.moveToFirst()) {
            do {
                // Each EntryList is built from the current cursor row and the open database, so
                // the database is closed only after the loop ends.
                EntryList cat = new EntryList(cursor, dbase);
                entryLists.add(cat);
            } while (cursor.moveToNext());
        }
        // The aggregate row only appears when two or more lists are found. For example, three
        // lists give four rows with the aggregate (id 0) at position 0, while a single list gets
        // no aggregate.
        if (!search && entryLists.size() > 1) {
            String aggregateTitle;
            // The aggregate title follows the mode's colour: the lindgreen modes say "all
            // recipes", all other modes say "all entries".
            if (Util.getColorForMode(mode) == R.color.lindgreen) {
                aggregateTitle = getString(R.string.all_recipes);
            } else {
                aggregateTitle = getString(R.string.all_entries);
            }
            entryLists.add(0, new EntryList(0, aggregateTitle, type, dbase));
        }
        cursor.close();
        dbase.close();
        db.close();


        // The empty-state explanation is shown only when no row, aggregate included, is present.
        findViewById(R.id.no_lists_explanation).setVisibility(entryLists.size() > 0 ? View.GONE : View.VISIBLE);

        // The adapter is created on the first load and only fed new data afterwards, so the
        // ListView keeps the same adapter.
        if (adapter == null) {
            adapter = new EntryListAdapter(activity, entryLists, mode, edit);
            shopsListView.setAdapter(adapter);
        } else {
            adapter.setEntryLists(entryLists);
            adapter.setEdit(edit);
            adapter.notifyDataSetChanged();
        }

        // The click and long-click listeners are set again on every load; they read entryLists at
        // the moment of the tap.
        shopsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        shopsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int index, final long id)
            {
                // The index maps straight into entryLists. When the aggregate row was prepended,
                // position 0 is that row (id 0), which is no list to rename.
                if (entryLists.get(index).getId() > 0) {
                    editTextPopup(entryLists.get(index));
                }
                return true;
            }
        });
        // Menu visibility depends on the new row count, so it is refreshed after every load.
        showHideTitleBarItems();
        // Automatic down-sync needs the sync feature, a shopping mode and a null task queue, so it
        // starts on the first load only.
        if (new MySettings(this).getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT)) {
            if (tasks == null && !Util.isRecipeMode(mode)) {
                startDownSync();
            }
        }
    }

    /**
     * Reads every active shopping list (type 0) that has a remote key. It queues one
     * ListDownSyncer per key and starts the first; finishedAsyncTask advances the queue.
     */
    private void startDownSync() {
        List<String> keys = new ArrayList<>();
        // The queue is replaced even when no keys are found, which keeps loadData from calling
        // this again.
        tasks = new ArrayList<>();
        Database db = new Database(this);
        SQLiteDatabase dbase = db.getReadableDatabase();
        Cursor c = dbase.rawQuery("SELECT * FROM `Lists` WHERE " +
                "`State`='1' AND `Type`='0' AND (`RemoteKey` != '' OR `RemoteKey2` != '')", null);
        if (c.moveToFirst()) {
            do {
                EntryList el = new EntryList(c, null);
                // One key per list: RemoteKey when it is non-empty, otherwise RemoteKey2. A list
                // holding both contributes only RemoteKey; the query already drops lists where
                // both are empty.
                if (!el.getRemoteKey().equals("")) {
                    keys.add(el.getRemoteKey());
                } else if (!el.getRemoteKey2().equals("")) {
                    keys.add(el.getRemoteKey2());
                }
            } while (c.moveToNext());
        }
        c.close();
        dbase.close();
        db.close();
        if (keys.size() > 0) {
            for (String key : keys) {
                try {
                    ListDownSyncer task = new ListDownSyncer(this, key);
                    tasks.add(task);
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            // Syncers run one at a time: only the first starts here, and each SYNC_DOWN result in
            // finishedAsyncTask starts the next. Keys that are no valid key get no syncer.
            if (tasks.size() > 0) {
                tasks.get(0).execute();
                // The indicator stays visible until finishedAsyncTask empties the queue.
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Public wrapper around loadData, used by finishedAsyncTask after a successful subscription.
     */
    public void reloadList() {
        loadData();
    }

    /**
     * Opens a dialog to edit an existing shopping list
     * @param cat the list that should be edited
     */
    private void editTextPopup(final EntryList cat) {
        AlertDialog.Builder alert = DialogHelper.getBuilder(activity);
        final EditText input = new EditText(activity);
        input.setText(cat.getName());
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        input.setSingleLine(false);
        alert.setView(input);
        alert.setTitle(R.string.shopping_list);

        alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is stored exactly as typed, then written back to the database.
                cat.setName(input.getText().toString());
				Database db = new Database(activity);
                SQLiteDatabase dbase = db.getWritableDatabase();
				cat.updateInDatabase(dbase, true);
				dbase.close();
				db.close();
				Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
				// Reloading re-sorts the renamed list into its place by name.
				loadData();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog d = alert.create();
		// The window exists once create() has run; the soft input mode makes the keyboard open
		// together with the dialog.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
    }

    /**
     * Opens a dialog that asks for the name of the new list
     */
    private void addShoppingListPopup() {
        AlertDialog.Builder alert = DialogHelper.getBuilder(this);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        input.setSingleLine(false);
        alert.setView(input);

        // In recipe modes the new entry is a category, so the title says so; addShoppingList picks
        // the matching type.
        alert.setTitle(Util.isRecipeMode(mode) ? R.string.new_category : R.string.new_list);

        alert.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // addShoppingList inserts the row and reloads the list before the toast appears.
                addShoppingList(input.getText().toString());
                Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog d = alert.create();
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        input.requestFocus();
        d.show();
    }

    /**
     * hidden callback for the help overlay. Will be called when "close" button is pressed
     * @param v the tapped view: an overlay or one of its buttons
     */
    public void hideOverlay(View v) {
        // Taps on either overlay's background are ignored, so only its buttons close it. The
        // lists-help button marks the lists help as seen, and any other button marks the category
        // help. Both overlays are then hidden and the menu is enabled again.
        if (v.getId() != R.id.help_overlay_lists && v.getId() != R.id.help_overlay_recipe_cats) {
            helpShown = false;
            MySettings settings = new MySettings(this);
            if (v.getId() == R.id.button_hide_listshelp) {
                settings.setBooleanNow(MySettings.BOOL_KEY.HELP_LISTS_SHOWN, true);
            } else {
                settings.setBooleanNow(MySettings.BOOL_KEY.HELP_CATS_SHOWN, true);
            }
            findViewById(R.id.help_overlay_lists).setVisibility(View.GONE);
            findViewById(R.id.help_overlay_recipe_cats).setVisibility(View.GONE);
        }
    }

    /**
     * Adds the shopping list to database
     * @param name Name of the list
     */
    private void addShoppingList(String name) {
        // Uses the same type rule as loadData, so the new row appears in the view the user is
        // looking at.
        int type = Constants.TYPE_ENTRY;
        if (Util.isRecipeMode(mode)) {
            type = Constants.TYPE_RECIPE;
        }

        EntryList list = new EntryList(name, type);
        Database db = new Database(activity);
        SQLiteDatabase dbase = db.getWritableDatabase();
        list.insertIntoDatabase(dbase);
        dbase.close();
        db.close();

        loadData();
    }

    /**
     * Changes from search mode to normal mode and vice versa
     */
    private void toggleSearchMode() {
        // The flag flips first, so the reload that follows from clearing the text already runs in
        // normal mode and brings the aggregate row back.
        search = !search;

        // The menu may not be created yet, so the search item can still be null here.
        if (this.searchMenuItem != null) {
            if (search) {
                searchMenuItem.setTitle(getString(R.string.clear));
                searchMenuItem.setIcon(R.drawable.ic_baseline_close_24);
            } else {
                searchMenuItem.setTitle(R.string.search);
                searchMenuItem.setIcon(R.drawable.ic_baseline_search_24);
            }
        }

        if (search) {
            searchField.setVisibility(View.VISIBLE);
            searchField.requestFocus();

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Clearing the text notifies the watcher, which resets filter and reloads before the
            // field is hidden.
            searchField.setText("");
            searchField.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then an active search, and only then leaves the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (search) {
                toggleSearchMode();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            // speech recognition result
            if (requestCode == Constants.REQUEST_SPEECH_RECOGNITION) {
                // Takes the first entry of the recognizer results, which the speech API ranks as
                // the most likely, and creates a list with that name.
                List<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String mostLikelyMatch = matches.get(0);

                Log.i(TAG, "Understood text: " + mostLikelyMatch);
                addShoppingList(mostLikelyMatch);
            }
            // if pick mode, pass result
            if (requestCode == Constants.REQUEST_SELECT_RECIPE || requestCode == Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
        // The superclass sees every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MySettings settings = new MySettings(this);
        // The mode comes from the EXTRA_MODE extra; without it, the mode last saved in settings is
        // used.
        mode = getIntent().getIntExtra(Constants.EXTRA_MODE, settings.getInt(MySettings.INT_KEY.LAST_MODE));

        // The theme must be set before super.onCreate and the content view, or it would not apply
        // to the inflated views.
        if (Util.isRecipeMode(mode)) {
            setTheme(R.style.AppThemeRecipe);
        } else {
            setTheme(R.style.AppThemeShopping);
        }

        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_lists);


        bindViews();

        checkPermission(true);

        // save drawer mode
        if (mode == Constants.MODE_ENTRY || mode == Constants.MODE_RECIPE) {
            settings.setIntNow(MySettings.INT_KEY.LAST_MODE, mode);
        }

        // if activity is called as target for sharing
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && "text/plain".equals(getIntent().getType())) {
            // always recipe mode with sharing
            mode = Constants.MODE_RECIPE;
            // Shared text switches to recipe mode and tries to find a supported recipe URL in it.
            extractFromChefkochShare(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }

        // A link with a key query parameter subscribes to a shared list in shopping mode; any
        // other link is handed to the recipe import after replaceHost. On this path the mode
        // switch below is skipped, so no title is set here.
        if (getIntent().getData() != null) {
            Uri uri = getIntent().getData();
            Log.i(TAG, "Data = " + uri);
            String key = uri.getQueryParameter("key");
            if (key != null) {
                mode = Constants.MODE_ENTRY;
                startSubscribing(key);
            } else {
                mode = Constants.MODE_RECIPE;
                startImportRecipe(Constants.replaceHost(uri.toString()));
            }
        } else {
            switch (mode) {
                case Constants.MODE_ENTRY:
                    setTitle(R.string.shopping_lists);
                    break;
                case Constants.MODE_RECIPE:
                case Constants.REQUEST_SELECT_RECIPE_CATEGORY:
                    setTitle(R.string.recipe_categories);
                    break;
                case Constants.REQUEST_SELECT_LIST:
                case Constants.REQUEST_SELECT_LIST_TO_COPY:
                case Constants.REQUEST_SELECT_LIST_FOR_ALL_COPY:
                case Constants.REQUEST_SELECT_LIST_FOR_CHECKED_COPY:
                    setTitle(R.string.select_list);
                    break;
                case Constants.REQUEST_SELECT_RECIPE:
                case Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS:
                    setTitle(R.string.select_category);
                    break;
                // An unknown mode cannot be shown, so the screen closes right away.
                default:
                    Log.e(TAG, "No Mode selected");
                    finish();
                    break;
            }
        }

        changeNavigationBarColor(Util.getColorForMode(mode));

        // In the browse modes, a new user (no help overlay closed yet, as TopActivity counts it) is
        // asked about analytics; the pickers show neither question nor help.
        if (mode == Constants.MODE_ENTRY || mode == Constants.MODE_RECIPE) {
            if (!settings.getBoolean(MySettings.BOOL_KEY.HELP_LISTS_SHOWN) && !settings.getBoolean(MySettings.BOOL_KEY.HELP_CATS_SHOWN)) {
                askForAnalytics();
            }
            checkHelps();
        }

        Log.i(TAG, "Mode is " + mode);

        // sync recipe categories from server
        if (settings.getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT)) {
            if (Util.isRecipeMode(this.mode)) {
                SyncCategoriesTask task = new SyncCategoriesTask(this, new AsyncTaskFinished<Boolean>() {
                    @Override
                    public void finished(Boolean payload) {
                        loadData();
                    }
                });
                task.execute();
            }
        }

        Database db = new Database(this);
        db.close();
    }

    /**
     * Tries each scraper's URL regex against the shared text. The first match that the service can
     * scrape starts the import; if none works, a dialog names every known scraper. For example,
     * text like "Try this: <url> yum" gives only the URL as group(0). Null text does nothing.
     */
    private void extractFromChefkochShare(String text) {
        if (text != null) {
            List<RecipeScraperDto> scrapers = RecipeScrapeService.getInstance().getRecipeScrapers();
            StringBuilder supported = new StringBuilder();
            for (RecipeScraperDto dto : scrapers) {
                if (supported.length() > 0) {
                    supported.append(", ");
                }
                supported.append(dto.getName());
                Pattern pattern = Pattern.compile(dto.getUrlRegex());
                Matcher matcher = pattern.matcher(text);
                if (matcher.find()) {
                    String substring = matcher.group(0);
                    if (RecipeScrapeService.getInstance().canScrape(substring)) {
                        startImportRecipe(substring);
                        return;
                    }
                }
            }
            new AlertDialog.Builder(this).setMessage(getString(R.string.could_not_import_recipe, supported.toString())).setPositiveButton(R.string.okay, (dialog, which) -> {
                // do nothing, close dialog
            }).show();
        }
    }

    /**
     * Asks the user to accept the terms for analytics
     */
    private void askForAnalytics() {
        // The question is skipped when the screen was opened through a link or a share, so those
        // flows are not interrupted.
        if (getIntent().getData() == null && !Intent.ACTION_SEND.equals(getIntent().getAction())) {
            // if we have an intent, we don't need to ask for analytics
            AlertDialog.Builder alert = DialogHelper.getBuilder(activity);
            alert.setTitle(R.string.analytics)
                    .setMessage(R.string.please_accept_terms_for_analytics)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only Accept stores the opt-in; No stores nothing, so the question
                            // comes back on a later creation while neither help overlay has been
                            // closed.
                            new MySettings(activity).setBooleanNow(MySettings.BOOL_KEY.ANALYTICS_OPTED_IN, true);
                        }
                    })
                    .setNeutralButton(R.string.read, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaving for the terms page sets the flag that makes onResume ask
                            // again when the user returns.
                            closedForReadingTerms = true;
                            Uri uri = Uri.parse(getString(R.string.terms_link));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * Shows the help overlay if it has not been shown yet
     */
    private void checkHelps() {
        MySettings settings = new MySettings(this);
        if (Util.isRecipeMode(mode)) {
            // Records in the inherited helpOverlayId which overlay belongs to the current mode.
            // The overlay is only made visible while its seen flag is unset.
            helpOverlayId = R.id.help_overlay_recipe_cats;
            if (!settings.getBoolean(MySettings.BOOL_KEY.HELP_CATS_SHOWN)) {
                helpShown = true;
                findViewById(R.id.help_overlay_recipe_cats).setVisibility(View.VISIBLE);
            }
        } else {
            helpOverlayId = R.id.help_overlay_lists;
            if (!settings.getBoolean(MySettings.BOOL_KEY.HELP_LISTS_SHOWN)) {
                helpShown = true;
                findViewById(R.id.help_overlay_lists).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This rebuilds entryLists after onPause dropped it, and it also gives the first load
        // after onCreate.
        loadData();

        if (closedForReadingTerms) {
            askForAnalytics();
        }
        // The flag is reset here so that the question reappears only once per trip to the terms
        // page.
        closedForReadingTerms = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is dropped while the screen is not visible; any code that runs before the next
        // resume has to cope with null.
        entryLists.clear();
        entryLists = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lists, menu);

        // Pick modes only select an entry, so the edit toggle is hidden there.
        if (mode != Constants.MODE_ENTRY && mode != Constants.MODE_RECIPE) {
            // hide edit button when in pick mode
            menu.findItem(R.id.action_edit_save).setVisible(false);
        }

        searchMenuItem = menu.findItem(R.id.action_search_clear);
        editMenuItem = menu.findItem(R.id.action_edit_save);

        // The menu can be created after the first loadData, so visibility is applied here as well.
        showHideTitleBarItems();

        return true;
    }

    private void showHideTitleBarItems() {
        // Both items are null until onCreateOptionsMenu has run. Counts include the aggregate row:
        // one list shows only edit, while two lists (three rows) also show search.
        if (editMenuItem != null && entryLists != null) {
            int size = entryLists.size();

            editMenuItem.setVisible(size > 0);
            searchMenuItem.setVisible(size > 1);

            // With no rows left there is nothing to edit, so edit mode is turned off and the item
            // label reset.
            if (entryLists.size() == 0) {
                edit = false;
                updateEditMenuItem();
            }
        }
    }

    /**
     * Checks if user has "remote sync" feature and sets up subscribe dialog.
     */
    private void startSubscribing() {
        // The no-argument form shows a dialog to ask for the key; the keyed overload below
        // subscribes directly. Both require the sync feature and otherwise show the purchase
        // prompt.
        if (new MySettings(activity).getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT)) {
            showSubscribeDialog();
        } else {
            Util.showBuyRequest(activity, R.string.funciton_not_available_message);
        }
    }

    /**
     * A URL the scrape service accepts is imported through it, which needs the external-recipes
     * add-on; the created callback opens the new recipe. Any other URL is treated as one of the
     * app's own shared-recipe links, and its token goes to ImportRecipeTask, whose result arrives
     * in finishedAsyncTask.
     */
    private void startImportRecipe(String url) {
        RecipeScrapeService service = RecipeScrapeService.getInstance();
        if (service.canScrape(url)) {
            MySettings settings = new MySettings(this);
            if (settings.isAddonBought(MySettings.BOOL_KEY.IAB_EXTERNAL_RECIPES)) {
                progressOverlayImporting.setVisibility(View.VISIBLE);
                service.scrape(this, url, 0, new RecipeScrapeService.ScrapeCallback() {
                    @Override
                    public void created(ListEntry recipe) {
                        // This looks up the same overlay view that progressOverlayImporting holds.
                        findViewById(R.id.progress_overlay_importrecipe).setVisibility(View.GONE);
                        try {
                            Intent intent = RecipeActivity.Companion.createIntent(getContext(), recipe.getId());
                            startActivity(intent);
                        } catch (NumberFormatException e) {
                            Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        progressOverlayImporting.setVisibility(View.GONE);
                        Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                Util.showBuyRequest(this, R.string.funciton_not_available_message);
            }
        } else {
            // extract token from url
            String key;
            if (url.startsWith(Constants.server("https://app.example/") + Constants.API_PHP_LOAD_SHARED_RECIPE) ||
                    url.startsWith(Constants.server("https://app.example/") + Constants.API_PHP_LOAD_SHARED_RECIPE)) {
                key = url.substring(url.indexOf("recipe=") + 7);
            } else if (url.startsWith(Constants.server("https://app.example/") + "rezept/")) {
                key = url.substring(url.indexOf("rezept/") + 7);
            } else if (url.startsWith("drecipe://")) {
                key = url.substring(10);
            } else {
                Toast.makeText(this, "Recipe could not be imported", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.i(TAG, "Read token: " + key);
            progressOverlayImporting.setVisibility(View.VISIBLE);
            ImportRecipeTask task = new ImportRecipeTask(activity, key, 0);
            task.execute();
        }
    }


    private void startSubscribing(String key) {
        if (new MySettings(activity).getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT)) {
            subscribeList(key);
        } else {
            Util.showBuyRequest(activity, R.string.funciton_not_available_message);
        }
    }

    /**
     * Shows dialog before subscribing. Asks for key or full url.
     */
    private void showSubscribeDialog() {
        AlertDialog.Builder alert = DialogHelper.getBuilder(activity);

        final EditText input = new EditText(activity);
        input.setHint(R.string.enter_url_or_key);

        alert.setView(input);
        alert.setTitle(R.string.shopping_list);

        alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String key = input.getText().toString();
                // Single quotes in the input are doubled, so a'b becomes a''b before key
                // extraction.
                key = key.replace("\'", "\'\'");
                subscribeList(key);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        AlertDialog d = alert.create();
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.show();
    }

    private void subscribeList(final String urlOrKey) {
        // Nothing happens until the user accepts the terms. The key is then cut out of a subscribe
        // URL after "key=" (4 characters) or after "liste/" (6 characters); any other input is
        // used as the key itself. SubscribeListTask reports back through finishedAsyncTask.
        Util.showAcceptTermsPopup(this, R.string.sync_list, R.string.accept_terms, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String key;
                if (urlOrKey.startsWith(Constants.server("https://app.example/") + Constants.API_PHP_SUBSCRIBE) ||
                        urlOrKey.startsWith(Constants.server("https://app.example/") + Constants.API_PHP_SUBSCRIBE)) {
                    key = urlOrKey.substring(urlOrKey.indexOf("key=") + 4);
                } else if (urlOrKey.startsWith(Constants.server("https://app.example/") + "liste/")) {
                    key = urlOrKey.substring(urlOrKey.indexOf("liste/") + 6);
                } else {
                    key = urlOrKey;
                }
                Log.i(TAG, "Read key: " + key);
                progressOverlaySubscribing.setVisibility(View.VISIBLE);
                SubscribeListTask task = new SubscribeListTask(activity, key);
                task.execute();
            }
        });
    }

    /**
     * Changes the label for edit button
     */
    private void updateEditMenuItem() {
        // The label names what the next tap does, so edit mode shows "view". editMenuItem must not
        // be null; both callers only run once the menu exists.
        if (edit) {
            editMenuItem.setTitle(R.string.view);
            editMenuItem.setIcon(R.drawable.ic_baseline_remove_red_eye_24);
        } else {
            editMenuItem.setTitle(R.string.edit);
            editMenuItem.setIcon(R.drawable.ic_baseline_edit_24);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // While a help overlay is visible, every menu item except home is consumed, so the overlay
        // must be closed first.
        if (helpShown && id != android.R.id.home) {
            return true;
        }

        if (id == R.id.action_edit_save) {
            edit = !edit;
            updateEditMenuItem();
            loadData();
        }

        if (id == R.id.action_search_clear) {
            toggleSearchMode();
        }

        // Items not handled above, such as home, go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String payload) {
        Log.i(TAG, "Finished AsyncTask " + type + " with result " + result + " and message " + payload);
        if (type == AsyncTaskTypes.SUBSCRIBE_LIST) {
            progressOverlaySubscribing.setVisibility(View.GONE);
            if (result == AsyncTaskResults.SUCCESS) {
                reloadList();
                // After subscribing, a fresh down-sync queue is built for all keyed lists, which
                // includes the new one.
                startDownSync();
            } else {
                Log.e(TAG, "Task failed: " + payload);
                Toast.makeText(activity, payload, Toast.LENGTH_LONG).show();
            }
        } else if (type == AsyncTaskTypes.SYNC_DOWN){
            // Each finished syncer is removed from the head and the next one started. With three
            // keys, the third result hides the indicator and reloads the list once. The size check
            // guards against results arriving when the queue is already empty.
            if (tasks.size() > 0) {
                tasks.remove(0);
                if (tasks.size() > 0) {
                    tasks.get(0).execute();
                } else {
                    loadingIndicator.setVisibility(View.GONE);
                    loadData();
                }
            }
        } else if (type == AsyncTaskTypes.IMPORT_RECIPE) {
            findViewById(R.id.progress_overlay_importrecipe).setVisibility(View.GONE);

            if (result == AsyncTaskResults.SUCCESS) {
                Log.i(TAG, "message=" + payload);
                try {
                    // On success the payload is the new recipe's id as decimal text; a payload
                    // that is not a number shows the error toast instead of opening the recipe.
                    int recipeId = Integer.parseInt(payload);

                    Intent i = RecipeActivity.Companion.createIntent(getContext(), recipeId);
                    startActivity(i);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_LONG).show();
                }
            } else if (result == AsyncTaskResults.NO_RECIPE_FOUND) {
                AlertDialog.Builder builder = DialogHelper.getBuilder(activity);

                builder.setTitle(R.string.no_recipe_found)
                        .setMessage(R.string.no_recipe_found_explanation)
                        .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                builder.create().show();
            } else {
                Toast.makeText(activity, R.string.error_occured, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }
}
