/*
 * Base screen for database-backed lists with search, an edit toggle and an add button. onCreate
 * builds the layout and a GenericAdapter that uses this activity as its callback and the
 * subclass's row layout. Data is reloaded on every resume and after every change to the search
 * text: loadData opens the database, lets the subclass read its objects and hands them to the
 * adapter. Subclasses supply the row layout, the query, the add action and the view holders.
 */
package de.aldara.simpleshoppinglist.adapters.generic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.AdActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.List;

public abstract class GenericListActivity<T> extends AdActivity implements GenericAdapterCallback<T>, TextWatcher {

    protected GenericAdapter<T> adapter;
    private RelativeLayout searchContainer;
    private EditText searchTextField;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_generic_listview);
        // Colours the navigation bar with the recipe mode colour.
        changeNavigationBarColor(Util.getColorForMode(Constants.MODE_RECIPE));
        findViews();

        // Must follow findViews, which sets listView; the list starts empty until onResume calls
        // loadData.
        adapter = new GenericAdapter<>(getItemRowResourceId(), new ArrayList<>(), this);
        listView.setAdapter(adapter);
    }

    protected void findViews() {
        listView = findViewById(R.id.listView);
        searchContainer = findViewById(R.id.searchContainer);
        searchTextField = findViewById(R.id.searchTextField);
        searchTextField.addTextChangedListener(this);

        FloatingActionButton fab = findViewById(R.id.add_floating_action_button);
        // The add button delegates to the subclass.
        fab.setOnClickListener(view -> initAddItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on other screens.
        loadData();
    }

    /**
     * The database is closed before the objects reach the adapter, so getObjects must return fully
     * read objects.
     */
    protected void loadData() {
        Database database = new Database(this);
        SQLiteDatabase db = database.getReadableDatabase();

        List<T> objects = this.getObjects(db);

        db.close();
        database.close();
        this.adapter.setData(objects);
        // The empty message appears only with no objects and no search text; a search without hits
        // shows an empty list without the message.
        if (objects.size() == 0 && (getFilter() == null || getFilter().isEmpty())) {
            findViewById(R.id.emptyListMessage).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emptyListMessage).setVisibility(View.GONE);
        }
    }

    protected String getFilter() {
        // Returns the current search text, which subclasses can read in getObjects.
        return this.searchTextField.getText().toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generic_list_view, menu);
        // Subclasses that return false from canSearch lose the search button.
        if (!this.canSearch()) {
            menu.findItem(R.id.action_search_clear).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit_save) {
            // Flips the adapter's edit mode; the icon shows an eye while editing and a pencil
            // otherwise.
            this.adapter.setEdit(!this.adapter.isEdit());
            item.setIcon(this.adapter.isEdit() ? R.drawable.ic_baseline_remove_red_eye_24 : R.drawable.ic_baseline_edit_24);
        } else if (id == R.id.action_search_clear) {
            this.toggleSearchMode(item);
        }

        return true;
    }

    private void toggleSearchMode(MenuItem item) {
        // The search field is shown when hidden and hidden when shown, with the menu icon
        // switching between close and search.
        if (this.searchContainer.getVisibility() == View.GONE) {
            item.setIcon(R.drawable.ic_baseline_close_24);
            this.searchContainer.setVisibility(View.VISIBLE);
            // The keyboard is requested 50 ms later, after the now-visible field has had a chance
            // to be laid out.
            searchTextField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(searchTextField, 0);
                }
            }, 50);
        } else {
            item.setIcon(R.drawable.ic_baseline_search_24);
            // Clearing the text triggers afterTextChanged, so closing the search reloads the
            // unfiltered list.
            this.searchTextField.setText("");
            this.searchContainer.setVisibility(View.GONE);
            // Hide keyboard
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Each edit of the search text queries the database again.
        this.loadData();
    }

    /**
     * Searching is on unless a subclass overrides this.
     */
    protected boolean canSearch() {
        return true;
    }

    protected abstract void initAddItem();

    /**
     * Reads the rows to show from the open database; called on every reload.
     */
    protected abstract List<T> getObjects(SQLiteDatabase db);

    /**
     * Layout inflated for each new row by the adapter.
     */
    protected abstract int getItemRowResourceId();
}
