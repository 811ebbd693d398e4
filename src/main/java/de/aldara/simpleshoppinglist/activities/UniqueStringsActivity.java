/*
 * Lists the non-empty values of one column of one table, both named by intent extras, and lets the
 * user toggle an edit mode on the adapter. onCreate reads the extras and finishes at once if
 * checkData rejects them; bindViews runs only after that check passes. onResume calls loadData,
 * which queries the table, collects the column's strings in order, and then either creates the
 * UniqueStringsAdapter or refreshes the existing one. The options menu flips the edit flag and
 * reloads so the adapter receives the new state, and reloadData lets other code trigger the same
 * refresh.
 */
package de.aldara.simpleshoppinglist.activities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.adapters.UniqueStringsAdapter;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.List;

/***
 * Displays a list view
 */
public class UniqueStringsActivity extends TopActivity {

    /** Intent extras */
    public static final String EXTRA_TABLE_NAME = "TABLE_NAME";
    public static final String EXTRA_COLUMN_NAME = "COLUMN_NAME";
    public static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
    /**
     * When true, the table needs a SortI column: rows are ordered by it, and each value's SortI is
     * logged while loading.
     */
    public static final String EXTRA_HAS_SORTI = "EXTRA_HAS_SORTI";
    /**
     * String resource for the screen title; a missing extra falls back to R.string.entries.
     */
    public static final String EXTRA_TITLE_ID = "TITLE_ID";

    private ListView usedEntriesListView;
    private TextView noEntriesMessage;

    private UniqueStringsAdapter adapter;

    /**
     * Starts in view mode, is flipped by the options menu, and is handed to the adapter on every
     * load.
     */
    private boolean edit = false;
    private String tableName;
    private String columnName;
    private boolean hasSortI;
    /**
     * String resource for the empty-list message; 0 means the extra is missing, and checkData then
     * fails.
     */
    private int messageId;

    /**
     * Binds the views to the local variables for further usage
     */
    private void bindViews() {
        usedEntriesListView = findViewById(R.id.old_entries_list_view);
        noEntriesMessage = findViewById(R.id.no_entries_message);
    }

    /**
     * Loads the entries described by the intent parameters from the database and fills them into the views
     */
    private void loadData() {
        noEntriesMessage.setText(messageId);
        // Without SortI the column itself is the sort key, compared case-insensitively, so 'apple'
        // comes before 'Banana'.
        String sort = hasSortI ? "ORDER BY `SortI` ASC" : "ORDER BY `" + columnName + "` COLLATE NOCASE ASC";

        Database database = new Database(this);
        SQLiteDatabase db = database.getReadableDatabase();
        // The table and column names from the extras are placed into the SQL inside backticks;
        // rows whose column holds the empty string are left out.
        Cursor c = db.rawQuery("SELECT * FROM `" + tableName + "` WHERE `" + columnName + "` != ''" + sort, null);
        List<String> entries = new ArrayList<String>();
        if(c.moveToFirst()) {
            do {
                String name = c.getString(c.getColumnIndex(columnName));

                if(hasSortI)
                    Log.i("SORT", name + " --> " + c.getInt(c.getColumnIndex("SortI")));

                entries.add(name);
            }
            while(c.moveToNext());
        }
        // An empty result makes visible the no-entries message whose text was set at the top of
        // this method.
        if(entries.size() == 0)
            findViewById(R.id.no_entries_message).setVisibility(View.VISIBLE);

        // The adapter is created on the first load and reused afterwards; later loads replace its
        // entries and edit flag and notify it, so the list view keeps the same adapter.
        if(adapter == null) {
            adapter = new UniqueStringsAdapter(this, entries, edit, tableName, columnName, hasSortI);
            usedEntriesListView.setAdapter(adapter);
        }
        else {
            adapter.setUsedEntries(entries);
            adapter.setEdit(edit);
            adapter.notifyDataSetChanged();
        }

        c.close();
        db.close();
        database.close();
    }

    /**
     * Reloads the current data
     */
    public void reloadData() {
        loadData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeSettings);
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_unique_strings);

        changeNavigationBarColor(R.color.my_blue);

        tableName = getIntent().getStringExtra(EXTRA_TABLE_NAME);
        columnName = getIntent().getStringExtra(EXTRA_COLUMN_NAME);
        messageId = getIntent().getIntExtra(EXTRA_MESSAGE_ID, 0);
        hasSortI = getIntent().getBooleanExtra(EXTRA_HAS_SORTI, false);
        setTitle(getIntent().getIntExtra(EXTRA_TITLE_ID, R.string.entries));

        // Invalid extras finish the screen before bindViews, so the view fields stay null;
        // onResume repeats the same check before it loads.
        if(!checkData()) {
            finish();
            return;
        }

        bindViews();
    }

    /**
     * Checks/validates the given intent extras
     * @return true if the given extras are not null and used in the onCreate method to finish() the activity
     */
    private boolean checkData() {
        return tableName != null && columnName != null &&
                !tableName.equals("") && !columnName.equals("") && messageId != 0;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume makes changes made in other screens appear when the user comes
        // back.
        if(checkData())
            loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_unique, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_save) {
            // Each press toggles between view and edit mode. The icon and title then show the mode
            // the next press switches to, and loadData rebuilds the list with the new flag.
            edit = !edit;
            if(edit) {
                item.setIcon(R.drawable.ic_baseline_remove_red_eye_24);
                item.setTitle(R.string.view);
            }
            else {
                item.setIcon(R.drawable.ic_baseline_edit_24);
                item.setTitle(R.string.edit);
            }

            loadData();
        }

        return super.onOptionsItemSelected(item);
    }
}
