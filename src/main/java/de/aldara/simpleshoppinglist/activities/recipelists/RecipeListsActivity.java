/*
 * Shows the saved recipe lists through the generic list screen and lets the user add, rename,
 * delete and open them. Adding, deleting and menu actions depend on the recipe-lists add-on
 * purchase, which is read from settings again on each check. Every change goes through a one-time
 * database action on the RecipeList object and is followed by loadData to refresh the shown items.
 * Tapping a row opens that recipe list's own screen and a long press starts renaming. In edit mode
 * the row's title and delete button do the same through the view holder.
 */
package de.aldara.simpleshoppinglist.activities.recipelists;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.adapters.generic.GenericListActivity;
import de.aldara.simpleshoppinglist.adapters.generic.GenericViewHolder;
import de.aldara.simpleshoppinglist.ojects.RecipeList;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.TextInputPopup;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.OneTimeDbAction;

import java.util.List;

public class RecipeListsActivity extends GenericListActivity<RecipeList> {

    @Override
    protected List<RecipeList> getObjects(SQLiteDatabase database) {
        // Rows come from RecipeList.getFiltered with the current filter, so only matching lists
        // are shown.
        return RecipeList.getFiltered(database, getFilter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.recipe_planner);
        checkForNewFeatureInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the add-on hint reappears each time the screen comes back
        // while the add-on is not bought.
        if(!isFeatureEnabled()){
            Util.showAddonSnackbar(findViewById(android.R.id.content));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(!isFeatureEnabled()) {
            // Returning true marks every menu item as handled, so without the add-on none of them
            // reaches the base class.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkForNewFeatureInfo() {
        MySettings settings = new MySettings(this);
        // The hint view is shown only once: the flag is saved straight away, so later launches
        // skip this branch.
        if(!settings.getBoolean(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED)) {
            findViewById(R.id.newFeature1).setVisibility(View.VISIBLE);
            settings.setBooleanNow(MySettings.BOOL_KEY.RECIPE_LIST_FEATURE_WAS_INTRODUCED, true);
        }
    }

    @Override
    protected void initAddItem() {
        if(!isFeatureEnabled()) {
            return;
        }
        new TextInputPopup(this)
                .title(R.string.new_recipe_list_name)
                .placeHolder(R.string.new_recipe_list_name_placeholder)
                .show(new TextInputPopup.Callback() {
                    @Override
                    public void inputFinished(String textName) {
                        // Null or empty input adds no list, as rename keeps the old name.
                        if (textName != null && !textName.isEmpty()) {
                            addNewList(textName);
                        }
                    }

                    @Override
                    public void canceled() {

                    }
                });
    }

    private void addNewList(String textName) {
        // The name is used exactly as entered; this method does no trimming and no duplicate
        // check.
        final RecipeList recipeList = new RecipeList(textName);
        new OneTimeDbAction(this)
                .perform(new OneTimeDbAction.Action() {
                    @Override
                    public void perform(SQLiteDatabase database) {
                        recipeList.insertIntoDatabase(database);
                    }
                });
        // Refreshes the shown lists after the insert has been requested.
        loadData();
    }


    private void startRename(RecipeList item) {
        new TextInputPopup(this)
                .title(R.string.rename)
                .prefill(item.getName())
                .show(new TextInputPopup.Callback() {
                    @Override
                    public void inputFinished(String textName) {
                        if (textName != null && !textName.isEmpty()) {
                            rename(item, textName);
                        }
                    }

                    @Override
                    public void canceled() {

                    }
                });
    }


    private void rename(RecipeList item, String textName) {
        // The in-memory item takes the new name before the update is written.
        item.setName(textName);
        new OneTimeDbAction(this)
                .perform(new OneTimeDbAction.Action() {
                    @Override
                    public void perform(SQLiteDatabase database) {
                        item.updateInDatabase(database);
                    }
                });
        loadData();
    }


    @Override
    public void itemClicked(RecipeList item) {
        // Open RecipeList
        startActivity(RecipeListActivity.intentWithRecipeListId(this, item.getId()));
    }

    @Override
    public boolean itemLongClicked(RecipeList item) {
        // Returns true to report the long press as handled.
        startRename(item);
        return true;
    }

    @Override
    public GenericViewHolder<RecipeList> generateViewHolder(View view) {
        return new ViewHolder(view);
    }

    private void deleteItem(final RecipeList item) {
        // Ignored without the add-on, even though the delete button is shown in edit mode.
        if(!isFeatureEnabled()) return;
        // Deletion happens at once, with no confirmation step.
        new OneTimeDbAction(this)
                .perform(new OneTimeDbAction.Action() {
                    @Override
                    public void perform(SQLiteDatabase database) {
                        item.delete(database);
                    }
                });
        loadData();
    }


    private boolean isFeatureEnabled() {
        // Reads the recipe-lists purchase flag from a new MySettings each time rather than caching
        // it.
        return new MySettings(this).isAddonBought(MySettings.BOOL_KEY.IAB_RECIPE_LISTS);
    }

    @Override
    protected int getItemRowResourceId() {
        // Rows reuse the entry-list layout, which provides the iab_title text view and the
        // delete_entry_button used by the view holder.
        return R.layout.layout_entrylist;
    }

    /**
     * Binds one recipe list to a row and routes its two click targets: the delete button deletes
     * and any other clicked view starts a rename.
     */
    private class ViewHolder extends GenericViewHolder<RecipeList> implements View.OnClickListener {
        private TextView textView;
        private ImageView deleteButton;

        private ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.iab_title);
            deleteButton = itemView.findViewById(R.id.delete_entry_button);
            // Both views share this holder as their listener, and onClick tells them apart by
            // identity.
            deleteButton.setOnClickListener(this);
            textView.setOnClickListener(this);
        }

        @Override
        protected void configure(RecipeList item, boolean edit) {
            textView.setText(item.getName());
            // Only edit mode shows the delete button and lets the title take clicks.
            if (edit) {
                textView.setClickable(true);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                // Clickable has to be switched off explicitly, because setOnClickListener in the
                // constructor switched it on.
                textView.setClickable(false);
                deleteButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == deleteButton) {
                // object is the RecipeList held by the base view holder.
                deleteItem(object);
            } else {
                startRename(object);
            }
        }
    }
}
