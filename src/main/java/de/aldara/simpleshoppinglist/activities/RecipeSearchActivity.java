package de.aldara.simpleshoppinglist.activities;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.KeepAliveActivity;
import de.aldara.simpleshoppinglist.activities.common.ReloadActivity;
import de.aldara.simpleshoppinglist.adapters.ListEntryAdapter;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A activity for searching a recipe. This activity has a search container, where the search is performed and a result mode,
 * where the matching results are displayed
 */
public class RecipeSearchActivity extends KeepAliveActivity{


    private List<String> ingredients = new ArrayList<>();
    private AutoCompleteTextView inputTextView;
    private RadioButton allRadioButton;
    private RadioButton oneRadioButton;
    private ListView ingredientsListView;
    private ArrayAdapter<String> adapter;
    private Button searchButton;
    private ProgressBar progressBar;
    private AdapterView.OnItemClickListener onAutoCompleteTextViewItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            addIngredientFromEditText();
        }
    };
    private boolean ignoreCheckChange;


    /**
     * Called each time a radio button is checked or unchecked. This toggles the other radio button
     */
    private CompoundButton.OnCheckedChangeListener onRadioButtonCheckChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Calling setChecked on the other button fires this listener again. The flag stops
            // that nested call from unchecking the button that was just checked.
            if (ignoreCheckChange) return;
            ignoreCheckChange = true;

            if (compoundButton == allRadioButton)
                oneRadioButton.setChecked(false);
            else if (compoundButton == oneRadioButton)
                allRadioButton.setChecked(false);

            ignoreCheckChange = false;
        }
    };
    /**
     * Called each time an entry in the listview is clicked. THis removes the entry from the listview
     */
    private AdapterView.OnItemClickListener onIngredientClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            // The clicked position is used directly as the index into ingredients, which backs
            // this list view.
            ingredients.remove(index);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * On click listener for the search button. This starts the search
     */
    private View.OnClickListener onClickSearchButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            new LoadRecipesTask().execute();
        }
    };
    private TextView headerTextView;

    private LinearLayout searchContainer;

    /**
     * This container shows the {@link ListEntry}, that are matching the search.
     */
    private ListView foundRecipesListView;
    /**
     * Tracks the current state of this activity. If this is false, the user is currently in Search Mode
     */
    private boolean resultMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate inflates anything, or the recipe style is
        // not applied.
        super.setTheme(R.style.AppThemeRecipe);
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_recipe_search);

        bindViews();
        setTitle(R.string.recipe_search);
        // The adapter wraps the ingredients list itself, so changes to that list appear only after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, ingredients);

        ingredientsListView.setAdapter(adapter);
        //Let each ListView entry be clickable, as it should be deleted, when clicked
        ingredientsListView.setOnItemClickListener(onIngredientClick);

        searchButton.setOnClickListener(onClickSearchButton);
        oneRadioButton.setOnCheckedChangeListener(onRadioButtonCheckChange);
        allRadioButton.setOnCheckedChangeListener(onRadioButtonCheckChange);

        //Navbar color
        changeNavigationBarColor(Util.getColorForMode(Constants.MODE_RECIPE));
        Util.setAutoExpand(inputTextView);
        inputTextView.setOnItemClickListener(onAutoCompleteTextViewItemClicked);

        setResultMode(false);

        // Without the addon no suggestions are loaded, and onResume disables the inputs.
        if (isFeatureEnabled())
            new LoadIngredientsTask().execute();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // only if feature not enabled, show snackbar with hint for IAB and disable activity
        if (!isFeatureEnabled()) {
            Util.showAddonSnackbar(searchButton);
            setEnabled(false);
        }
    }

    /**
     * are the recipe lists enabled or not?
     * @return recipe lists enabled
     */
    private boolean isFeatureEnabled() {
        return new MySettings(this).isAddonBought(MySettings.BOOL_KEY.IAB_RECIPE_LISTS);
    }

    /**
     * Adds the text of the input field to the searched ingredients, if it is not empty and not already contained
     */
    private void addIngredientFromEditText() {
        String text = inputTextView.getText().toString();
        // Empty text and exact duplicates are dropped. The check is case-sensitive, so "Salt" and
        // "salt" can both be added.
        if (text.isEmpty()) return;
        if (ingredients.contains(text)) return;
        ingredients.add(text);
        adapter.notifyDataSetChanged();
        inputTextView.setText("");
    }

    /**
     * Binds the views of the layout
     */
    private void bindViews() {
        inputTextView = findViewById(R.id.input_edit_text);
        allRadioButton = findViewById(R.id.radioButtonAll);
        oneRadioButton = findViewById(R.id.radioButtonOne);
        ingredientsListView = findViewById(R.id.ingredients_list_view);
        searchButton = findViewById(R.id.search_button);
        progressBar = findViewById(R.id.searchProgressBar);
        foundRecipesListView = findViewById(R.id.found_recipes_listview);
        headerTextView = findViewById(R.id.header_text);
        searchContainer = findViewById(R.id.search_container);
    }

    /**
     * On loading state, the progress bar is shown and the inputs are disabled to give the user visual feedback
     * @param loading Is it in loading state or not
     */
    private void setLoadingState(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        setEnabled(!loading);
    }

    /**
     * Disables all components and the inputs of the activity.
     *
     * @param isEnabled if this is true, everything is enabled, else it is disabled
     */
    private void setEnabled(boolean isEnabled) {
        searchButton.setEnabled(isEnabled);
        inputTextView.setEnabled(isEnabled);
        allRadioButton.setEnabled(isEnabled);
        oneRadioButton.setEnabled(isEnabled);
        ingredientsListView.setEnabled(isEnabled);
    }

    /**
     * After filtering, the activity layout switches from the searching-mode to the result-mode
     * @param enabled If this is true, the result mode is enabled
     */
    private void setResultMode(boolean enabled) {
        // INVISIBLE rather than GONE keeps the hidden container's space in the layout.
        searchContainer.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        foundRecipesListView.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        resultMode = enabled;
    }

    /**
     * Back first leaves result mode and returns to the search container. Only in search mode does
     * it close the activity.
     */
    @Override
    public void onBackPressed() {
        // leaves result mode
        if (resultMode)
            setResultMode(false);
            // else when this is just searching mode, use normal back
        else
            super.onBackPressed();
    }

    /**
     * An Async Task for loading all Ingredients asynchronously. This looks up all active entries of active lists
     * of type 1 and loads the descriptions of the {@link ListEntry} suggestions that are copies of them.
     * The user then can search more easily
     */
    private class LoadIngredientsTask extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read only in onPostExecute, after the background step has
         * finished.
         */
        private List<String> ingredients = new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingState(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            //Insert all items into a set, to get rid of ambiguities
            Set<String> ingredients = new HashSet<>();

            Database db = new Database(getContext());
            SQLiteDatabase database = db.getReadableDatabase();

            //To avoid having to call the SQL-view each time, I decided to save the returned ID's in a set
            Set<Integer> ids = new HashSet<>();

            //Only the IDs of active entries in active lists of type 1
            Cursor idCursor = database.rawQuery("SELECT Entries.ID FROM Entries "
                    + "left join Lists on Lists.ID=Entries.ID_List "
                    + "where Lists.State=1 and Entries.State=1 "
                    + "and Lists.Type=1", null);
            while (idCursor.moveToNext())
                ids.add(idCursor.getInt(0));

            idCursor.close();

            Cursor cursor = database.rawQuery("SELECT Description, CopyOf FROM `Entries` WHERE State=? AND ID_List=?", new
                    String[]{"1", "-1"});
            while (cursor.moveToNext()) {
                // A description is kept only when its CopyOf is one of the IDs collected above.
                // All other rows are skipped.
                if (!ids.contains(cursor.getInt(1)))
                    continue;
                ingredients.add(cursor.getString(0));
            }
            cursor.close();
            database.close();
            db.close();
            this.ingredients = new ArrayList<>(ingredients);
            // Sorting uses the natural String order, which is case-sensitive, so "Zucchini" comes
            // before "apple".
            Collections.sort(this.ingredients);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (ingredients.size() > 0) {
                inputTextView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, ingredients));
            } else {
                // With no suggestions the drop-down height is set to 0, so typing opens no popup.
                inputTextView.setDropDownHeight(0);
            }
            setLoadingState(false);
        }
    }

    /**
     * An Async Task that performs the search asynchronously
     */
    private class LoadRecipesTask extends AsyncTask<String, String, String> {
        private List<ListEntry> foundRecipes = new ArrayList<>();
        private boolean modeAll;
        private List<String> ingredientsSearch = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingState(true);
            // The mode and the ingredient list are read here, on the UI thread, before
            // doInBackground uses them.
            modeAll = allRadioButton.isChecked();
            // This is the same list the user edits, not a copy. The inputs that change it stay
            // disabled by setLoadingState(true) until onPostExecute.
            this.ingredientsSearch = ingredients;
        }

        @Override
        protected String doInBackground(String... strings) {
            Database db = new Database(getContext());
            SQLiteDatabase database = db.getReadableDatabase();
            //IDs of the recipes matching the search
            List<Integer> matchingRecipeIds = new ArrayList<>();
            // Groups descriptions by CopyOf. For example, rows ("Flour",7), ("Egg",7), ("Milk",9)
            // give {7:[Flour, Egg], 9:[Milk]}.
            Map<Integer, List<String>> mapping = new HashMap<>();
            Cursor cursor = database.rawQuery("SELECT Description, CopyOf FROM `Entries` WHERE State=? AND ID_List=?",
                    new String[]{"1", "-1"});
            //Step1: create mapping ID-List<ListEntry Desc>
            while (cursor.moveToNext()) {
                String description = cursor.getString(0);
                int copyOf = cursor.getInt(1);
                if (!mapping.containsKey(copyOf))
                    mapping.put(copyOf, new ArrayList<String>());
                mapping.get(copyOf).add(description);
            }
            cursor.close();

            //Search
            for (Map.Entry<Integer, List<String>> entry : mapping.entrySet()) {
                // All mode requires every searched ingredient to equal some description in the
                // group, ignoring case. With no ingredients the loop never clears add, so every
                // group matches.
                if (modeAll) {
                    boolean add = true;
                    for (String keyWord : ingredientsSearch) {
                        boolean found = false;
                        for (String elementDesc : entry.getValue()) {
                            if (elementDesc.equalsIgnoreCase(keyWord)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        matchingRecipeIds.add(entry.getKey());
                    }
                } else {
                    // One mode adds the group at its first matching ingredient and leaves both
                    // loops, so a group is added at most once. With no ingredients nothing
                    // matches.
                    outerfor:
                    for (String keyWord : ingredientsSearch) {
                        for (String elementDesc : entry.getValue()) {
                            if (elementDesc.equalsIgnoreCase(keyWord)) {
                                matchingRecipeIds.add(entry.getKey());
                                break outerfor;
                            }
                        }
                    }
                }
            }

            // Each matched CopyOf value is looked up as an entry ID. A value with no such row adds
            // nothing.
            for (int id : matchingRecipeIds) {
                Cursor c = database.rawQuery("SELECT * FROM Entries WHERE ID=?", new String[]{"" + id});
                if (c.moveToNext()) {
                    ListEntry listEntry = new ListEntry(c);
                    foundRecipes.add(listEntry);
                }
                c.close();
            }

            database.close();
            db.close();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Loading ends before the empty check, so the inputs are re-enabled whether or not
            // anything was found.
            setLoadingState(false);

            //Collects the descriptions of the found recipes
            StringBuilder sb = new StringBuilder();
            for (ListEntry foundRecipe : foundRecipes) {
                sb.append(foundRecipe.getDescription());
                sb.append(",");
            }

            //Show snackbar, if no recipe was found
            if (foundRecipes.size() == 0) {
                // With no result the activity is in search mode (also when a reload finds none
                // left), so the user can change the ingredients and search again.
                setResultMode(false);
                Snackbar.make(searchButton, R.string.recipe_search_no_results, Snackbar.LENGTH_SHORT).show();
                return;
            }

            //On success, switch to result mode
            ListEntryAdapter adapter = new ListEntryAdapter(new ReloadActivity() {
                @Override
                public Activity getActivity() {
                    return RecipeSearchActivity.this;
                }

                // The sync callbacks do nothing here; a reload searches again, so a deleted or
                // edited recipe shows as it is now.
                @Override
                public void forceSync() {
                    //EMPTY
                }

                @Override
                public void reloadData() {
                    new LoadRecipesTask().execute();
                }

                @Override
                public void disableSync() {
                    //EMPTY
                }
            }, foundRecipes, Constants.MODE_RECIPE, false, false);
            adapter.setShowFullPic(true);
            MySettings settings = new MySettings(getContext());
            adapter.setShowCameraPlaceholder(settings.getBoolean(MySettings.BOOL_KEY.SHOW_BIG_CAMERA_PLACEHOLDER));
            foundRecipesListView.setAdapter(adapter);
            setResultMode(true);
        }
    }
}
