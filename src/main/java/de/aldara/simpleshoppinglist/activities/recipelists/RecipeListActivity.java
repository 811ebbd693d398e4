/*
 * Shows one recipe list as a series of entries (mappings), each holding ordered sub-entries that
 * point either at a recipe or at free text, and lets the user add, rename, reorder, delete, copy,
 * share and clear them. Each change is written through a OneTimeDbAction and followed by loadData,
 * and the adapter's object list is the in-memory copy that the order calculations and bulk actions
 * read. Picking a recipe or a destination shopping list opens ListsActivity with
 * startActivityForResult and returns in onActivityResult. Between those two calls, the mapping
 * that is waiting for a recipe is kept in currentMappingToSelect. Adding sub-entries and every
 * menu action are gated by an add-on purchase check.
 */
package de.aldara.simpleshoppinglist.activities.recipelists;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.ListsActivity;
import de.aldara.simpleshoppinglist.adapters.generic.GenericAdapter;
import de.aldara.simpleshoppinglist.adapters.generic.GenericAdapterCallback;
import de.aldara.simpleshoppinglist.adapters.generic.GenericListActivity;
import de.aldara.simpleshoppinglist.adapters.generic.GenericViewHolder;
import de.aldara.simpleshoppinglist.ojects.RecipeList;
import de.aldara.simpleshoppinglist.ojects.RecipeListMapping;
import de.aldara.simpleshoppinglist.ojects.RecipeListSubMapping;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.Dummy;
import de.aldara.simpleshoppinglist.util.LoadingDialog;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.TextInputPopup;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;
import de.aldara.simpleshoppinglist.util.db.OneTimeDbAction;
import de.aldara.simpleshoppinglist.util.db.OneTimeDbAction.Action;

import java.util.List;

public class RecipeListActivity extends GenericListActivity<RecipeListMapping>
{
    /**
     * Intent extra key holding the recipe list id; onCreate reads it with a default of 0.
     */
    public static final String EXTRA_RECIPE_LIST_ID = "EXTRA_RECIPE_LIST_ID";

    /**
     * Id of the shown list; 0 means none, and any value below 1 makes onCreate finish the
     * activity.
     */
    private int recipeListId              = 0;
    /**
     * Loaded in onCreate for the window title and read again by createShareString for the first
     * line of the shared text.
     */
    private RecipeList recipeList;
    /**
     * Mapping waiting for a recipe picked in ListsActivity; set just before the request starts and
     * reset to null at the end of every onActivityResult call, so only one pick is remembered at a
     * time.
     */
    private RecipeListMapping currentMappingToSelect = null;

    /**
     * Builds the intent that opens this screen for one list; an id below 1 makes the opened screen
     * close at once.
     */
    public static Intent intentWithRecipeListId(final Context context, final int recipeListId)
    {
        final Intent intent = new Intent(context, RecipeListActivity.class);
        intent.putExtra(EXTRA_RECIPE_LIST_ID, recipeListId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, which the check below treats as invalid.
        this.recipeListId = getIntent().getIntExtra(RecipeListActivity.EXTRA_RECIPE_LIST_ID, 0);
        if (this.recipeListId < 1)
        {
            finish();
        }
        else
        {
            new OneTimeDbAction(this).perform(new Action()
            {
                @Override
                public void perform(SQLiteDatabase database)
                {
                    // Loads the list row so the window title can show its name.
                    recipeList = RecipeList.getById(database, recipeListId);
                    RecipeListActivity.this.setTitle(RecipeListActivity.this.recipeList.getName());
                }
            });
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Shows the add-on snackbar on each resume while the purchase is missing.
        if (!isFeatureEnabled())
        {
            Util.showAddonSnackbar(findViewById(android.R.id.content));
        }
    }

    @Override
    protected List<RecipeListMapping> getObjects(SQLiteDatabase database)
    {
        // Supplies the entries of this list from the given database; createShareString also calls
        // it directly to read fresh data.
        return RecipeListMapping.getAllForRecipeList(database, this.recipeListId);
    }

    @Override
    protected int getItemRowResourceId()
    {
        return R.layout.layout_recipe_list_row;
    }

    @Override
    protected void initAddItem()
    {
        // Asks for the new entry's description; cancel does nothing.
        final TextInputPopup textInputPopup = new TextInputPopup(this);
        textInputPopup.title(R.string.recipe_list_entry_description).placeHolder(R.string.recipe_list_entry_description_placeholder).show(new TextInputPopup.Callback()
        {
            @Override
            public void inputFinished(String text)
            {
                addNewEntry(text);
            }

            @Override
            public void canceled()
            {
            }
        });
    }

    private void addNewEntry(final String text)
    {
        final List<RecipeListMapping> mappings = this.adapter.getObjects();
        // The new entry's order is the last row's order plus one, or 0 for an empty list; for rows
        // ordered 0, 1, 4 the new entry gets 5. This gives the highest value only while the
        // adapter list is in ascending order.
        final int nextOrderValue = mappings.size() > 0 ? mappings.get(mappings.size() - 1).getOrderInt() + 1 : 0;
        
        final RecipeListMapping newMapping = new RecipeListMapping(this.recipeListId, text, nextOrderValue);
        new OneTimeDbAction(this).perform(new Action()
        {
            @Override
            public void perform(SQLiteDatabase database)
            {
                newMapping.insertIntoDatabase(database);
            }
        });
        // Reloads so the new row appears with its stored state.
        loadData();
    }

    /**
     * Renames an entry through a prefilled popup; reachable only in edit mode because configure
     * makes the name clickable only then.
     */
    private void startRename(final RecipeListMapping mapping)
    {
        final TextInputPopup textInputPopup = new TextInputPopup(this);
        textInputPopup.title(R.string.description).prefill(mapping.getName()).show(new TextInputPopup.Callback()
        {
            @Override
            public void inputFinished(String text)
            {
                // The name is changed on the shown object first and then persisted with update, so
                // the object must already carry its stored id.
                mapping.setName(text);
                new OneTimeDbAction(RecipeListActivity.this).perform(new Action()
                {
                    @Override
                    public void perform(SQLiteDatabase database)
                    {
                        mapping.update(database);
                    }
                });
                loadData();
            }

            @Override
            public void canceled()
            {
            }
        });
    }

    /**
     * Starts the recipe picker for one entry; the result is handled in onActivityResult.
     */
    private void pickRecipeForMapping(final RecipeListMapping mapping)
    {
        // REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS: mode and request code for selecting a recipe
        final Intent intent = new Intent(this, ListsActivity.class);
        intent.putExtra(Constants.EXTRA_MODE, Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS);
        // Remembered here because the picked recipe arrives later in a separate callback that
        // carries no reference to the mapping.
        currentMappingToSelect = mapping;
        startActivityForResult(intent, Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS);
    }

    /**
     * Appends a sub-entry to mapping; selectedRecipeId is 0 for free-text entries and freeText is
     * null for recipe entries, which is how itemClicked and the share text later tell them apart.
     */
    private void addSubMapping(final int selectedRecipeId, final RecipeListMapping mapping, final String freeText)
    {
        // Same ordering rule as addNewEntry, but within the mapping's own sub-list: sub-entries
        // ordered 2 and 3 give the new one 4, and an empty list gives 0.
        final int nextOrderValue = mapping.getSubMappings().size() > 0 ? mapping.getSubMappings().get(mapping.getSubMappings().size() - 1).getOrderInt() + 1 : 0;

        final RecipeListSubMapping newSubMapping = new RecipeListSubMapping(mapping.getId(), selectedRecipeId, freeText, nextOrderValue);
        new OneTimeDbAction(this).perform(new Action()
        {
            @Override
            public void perform(SQLiteDatabase database)
            {
                newSubMapping.insertIntoDatabase(database);
            }
        });
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // data is only read on RESULT_OK; a canceled pick falls through to the reset below.
        if (requestCode == Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS && resultCode == Activity.RESULT_OK)
        {
            // A result without the extra yields 0 and adds nothing.
            final int selectedRecipeId = data.getIntExtra("selectedRecipeId", 0);
            if (selectedRecipeId != 0 && this.currentMappingToSelect != null)
            {
                addSubMapping(selectedRecipeId, this.currentMappingToSelect, null);
            }
        }
        else if (requestCode == Constants.REQUEST_SELECT_LIST && resultCode == Activity.RESULT_OK)
        {
            final int destinationListId = data.getIntExtra(Constants.EXTRA_RETURN_LIST_ID, 0);
            if (destinationListId > 0)
            {
                // Copies the ingredients of the shown entries into the chosen shopping list behind
                // a loading dialog, then confirms with a toast once the dialog reports it has
                // finished.
                final RecipeListIngredientsCopier copier = new RecipeListIngredientsCopier(this, this.adapter.getObjects(), destinationListId);
                final LoadingDialog loadingDialog = new LoadingDialog(this, R.string.prepareing_ingredients, copier);
                loadingDialog.setOnFinished(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(RecipeListActivity.this, R.string.ingredients_added_to_list, Toast.LENGTH_SHORT).show();
                    }
                });
                loadingDialog.execute();
            }
        }

        // Cleared for every request code and result, so a stale mapping can never receive a later
        // pick.
        this.currentMappingToSelect = null;

        // The base class still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public GenericViewHolder<RecipeListMapping> generateViewHolder(View row)
    {
        return new ViewHolder(row);
    }

    /**
     * Taps on whole entries do nothing; actions come from the child views wired in ViewHolder.
     */
    @Override
    public void itemClicked(RecipeListMapping object)
    {
    }

    @Override
    public boolean itemLongClicked(RecipeListMapping object)
    {
        return false;
    }

    /**
     * Deletes one entry; the delete button that leads here is only visible in edit mode when the
     * entry has no sub-entries.
     */
    private void deleteMapping(final RecipeListMapping mapping)
    {
        new OneTimeDbAction(this).perform(new Action()
        {
            @Override
            public void perform(SQLiteDatabase database)
            {
                mapping.delete(database);
            }
        });
        loadData();
    }

    /**
     * Moves an entry one place up by swapping order values with the entry before it. The first
     * entry (position 0) or one not found (-1) is left alone, but the list reloads either way.
     */
    private void moveItemUp(RecipeListMapping object)
    {
        final List<RecipeListMapping> objects = this.adapter.getObjects();
        int itemPosition = objects.indexOf(object);
        if (itemPosition > 0)
        {
            RecipeListMapping upperItem = objects.get(itemPosition - 1);
            swapItems(upperItem, object);
        }
        loadData();
    }

    /**
     * Row holder for one entry; it also acts as the callback for a nested GenericAdapter that
     * renders the entry's sub-entries.
     */
    private class ViewHolder extends GenericViewHolder<RecipeListMapping> implements View.OnClickListener, GenericAdapterCallback<RecipeListSubMapping>
    {
        private TextView mappingNameTextView;
        private LinearLayout addSubMappingContainer;
        private ImageView deleteButton;
        private LinearLayout subMappingsContainer;
        private ImageView moveDownButton;
        private ImageView moveUpButton;

        public ViewHolder(View row)
        {
            super(row);
            this.mappingNameTextView = row.findViewById(R.id.recipeMappingNameTextView);
            this.addSubMappingContainer = row.findViewById(R.id.addSubMappingContainer);
            this.deleteButton = row.findViewById(R.id.deleteMappingButton);
            this.subMappingsContainer = row.findViewById(R.id.subMappingsContainer);
            this.moveDownButton = row.findViewById(R.id.move_entry_down_button);
            this.moveUpButton = row.findViewById(R.id.move_entry_up_button);

            // Tints both arrow icons with the name text's default color so they match the text.
            ImageViewCompat.setImageTintList(moveDownButton, ColorStateList.valueOf(mappingNameTextView.getTextColors().getDefaultColor()));
            ImageViewCompat.setImageTintList(moveUpButton, ColorStateList.valueOf(mappingNameTextView.getTextColors().getDefaultColor()));

            this.mappingNameTextView.setOnClickListener(this);
            this.addSubMappingContainer.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
            this.moveDownButton.setOnClickListener(this);
            this.moveUpButton.setOnClickListener(this);
        }

        /**
         * Binds one entry for view or edit mode. In edit mode the name can be tapped to rename,
         * the arrows show, and delete shows only for an entry with no sub-entries; INVISIBLE keeps
         * that button's space so rows line up. Outside edit mode the add area shows, and delete
         * and the arrows are removed from the layout.
         */
        @Override
        protected void configure(RecipeListMapping object, boolean edit)
        {
            final List<RecipeListSubMapping> subMappings = object.getSubMappings();

            this.mappingNameTextView.setText(object.getName());
            this.mappingNameTextView.setClickable(edit);
            if (edit)
            {
                this.mappingNameTextView.setTextColor(ContextCompat.getColor(RecipeListActivity.this, R.color.lindgreen));
            }
            else
            {
                this.mappingNameTextView.setTextColor(Color.GRAY);
            }

            this.addSubMappingContainer.setVisibility(edit ? View.GONE : View.VISIBLE);
            if (edit)
            {
                this.deleteButton.setVisibility(object.getSubMappings().size() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            else
            {
                this.deleteButton.setVisibility(View.GONE);
            }
            this.moveUpButton.setVisibility(edit ? View.VISIBLE : View.GONE);
            this.moveDownButton.setVisibility(edit ? View.VISIBLE : View.GONE);

            // Sub-entries are placed straight into a LinearLayout rather than a scrolling list; a
            // fresh adapter is used only to create and bind each row.
            final GenericAdapter<RecipeListSubMapping> adapter = new GenericAdapter<RecipeListSubMapping>(R.layout.layout_recipe_list_sub_mapping_row, subMappings, this);
            adapter.setEdit(edit);
            // Old child rows are removed first; without this each rebind would append a second
            // copy of the sub-entries.
            this.subMappingsContainer.removeAllViews();
            for (int i = 0; i < subMappings.size(); i++)
            {
                final View row = adapter.getView(i, null, this.subMappingsContainer);
                this.subMappingsContainer.addView(row);
            }

        }

        /**
         * Dispatches on which child view was tapped and passes object, the entry this holder was
         * last configured with, to the matching action.
         */
        @Override
        public void onClick(View view)
        {
            if (view == this.addSubMappingContainer)
            {
                startAddSubMapping(object);
            }
            else if (view == this.mappingNameTextView)
            {
                startRename(object);
            }
            else if (view == this.deleteButton)
            {
                deleteMapping(object);
            }
            else if (view == this.moveUpButton)
            {
                moveItemUp(object);
            }
            else if (view == this.moveDownButton)
            {
                moveItemDown(object);
            }
        }

        /**
         * Lets the user choose between adding a recipe or a free-text line; does nothing without
         * the add-on.
         */
        private void startAddSubMapping(RecipeListMapping mapping)
        {
            if (!isFeatureEnabled())
            {
                return;
            }
            final String[] items = new String[]{getString(R.string.recipe), getString(R.string.free_text)};
            DialogHelper.getBuilder(getContext()).setItems(items, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int item)
                {
                    // Indexes 0 and 1 follow the order of items above: recipe first, then free
                    // text.
                    switch (item)
                    {
                        case 0:
                            pickRecipeForMapping(mapping);
                            break;
                        case 1:
                            addFreeTextSubMapping(mapping);
                            break;
                    }
                }
            }).show();
        }

        private void addFreeTextSubMapping(final RecipeListMapping mapping)
        {
            TextInputPopup textInputPopup = new TextInputPopup(getContext());
            textInputPopup.title(R.string.free_text).show(new TextInputPopup.Callback()
            {
                @Override
                public void inputFinished(String text)
                {
                    // Empty or null input is ignored, so every free-text sub-entry stored from
                    // here has some text.
                    if (text != null && !text.isEmpty())
                    {
                        addSubMapping(0, mapping, text);
                    }
                }

                @Override
                public void canceled()
                {
                }
            });
        }

        /**
         * Opens the recipe behind a sub-entry; free-text entries are stored with recipe id 0 and
         * are skipped.
         */
        @Override
        public void itemClicked(RecipeListSubMapping object)
        {
            if (object.getRecipeId() <= 0)
            {
                return;
            }
            Intent intent = RecipeActivity.Companion.createIntent(this.getContext(), object.getRecipeId());
            startActivity(intent);
        }

        @Override
        public GenericViewHolder<RecipeListSubMapping> generateViewHolder(View row)
        {
            return new SubViewHolder(row);
        }

        @Override
        public boolean itemLongClicked(RecipeListSubMapping object)
        {
            return false;
        }

        /**
         * Context for the nested adapter; startAddSubMapping and addFreeTextSubMapping also use it
         * to build their dialogs.
         */
        @Override
        public Context getContext()
        {
            return RecipeListActivity.this;
        }

        /**
         * Row holder for one sub-entry, with delete and move buttons shown only in edit mode.
         */
        private class SubViewHolder extends GenericViewHolder<RecipeListSubMapping> implements View.OnClickListener
        {
            private TextView recipeNameText;
            private ImageView deleteSubMappingButton;
            private ImageView moveDownButton;
            private ImageView moveUpButton;

            public SubViewHolder(View row)
            {
                super(row);
                this.recipeNameText = row.findViewById(R.id.recipeSubMappingNameTextView);
                this.deleteSubMappingButton = row.findViewById(R.id.deleteSubMappingButton);
                this.moveDownButton = row.findViewById(R.id.move_entry_down_button);
                this.moveUpButton = row.findViewById(R.id.move_entry_up_button);

                // Same icon tinting as the entry row, taken from the sub-entry's text color.
                ImageViewCompat.setImageTintList(moveDownButton, ColorStateList.valueOf(recipeNameText.getTextColors().getDefaultColor()));
                ImageViewCompat.setImageTintList(moveUpButton, ColorStateList.valueOf(recipeNameText.getTextColors().getDefaultColor()));

                this.deleteSubMappingButton.setOnClickListener(this);
                this.moveDownButton.setOnClickListener(this);
                this.moveUpButton.setOnClickListener(this);
            }

            @Override
            protected void configure(RecipeListSubMapping object, boolean edit)
            {
                // Display falls back to the free text when the recipe name is null or empty. The
                // share text in createShareString uses the opposite preference.
                final String recipeDisplayName = object.getRecipeName() == null || object.getRecipeName().isEmpty() ? object.getFreeText() : object.getRecipeName();
                this.recipeNameText.setText(recipeDisplayName);
                this.deleteSubMappingButton.setVisibility(edit ? View.VISIBLE : View.GONE);
                this.moveDownButton.setVisibility(edit ? View.VISIBLE : View.GONE);
                this.moveUpButton.setVisibility(edit ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onClick(View view)
            {
                // Deletion acts at once without confirmation, then reloads.
                if (view == this.deleteSubMappingButton)
                {
                    new OneTimeDbAction(RecipeListActivity.this).perform(new Action()
                    {
                        @Override
                        public void perform(SQLiteDatabase database)
                        {
                            object.delete(database);
                        }
                    });
                    loadData();
                }
                else if (view == this.moveDownButton)
                {
                    // The move helpers look up the parent entry by the sub-entry's mapping id
                    // before swapping.
                    moveSubMappingDown(object);
                }
                else if (view == this.moveUpButton)
                {
                    moveSubMappingUp(object);
                }
            }
        }
    }

    /**
     * Mirror of moveItemUp that swaps with the entry below. The last entry (position size - 1) or
     * one not found stays put; with 4 entries, position 3 is last and nothing changes.
     */
    private void moveItemDown(RecipeListMapping object)
    {
        final List<RecipeListMapping> objects = this.adapter.getObjects();
        final int itemPosition = objects.indexOf(object);
        if (itemPosition >= 0 && itemPosition < objects.size() - 1)
        {
            final RecipeListMapping belowItem = objects.get(itemPosition + 1);
            swapItems(object, belowItem);
        }
        loadData();
    }

    /**
     * Exchanges the two entries' order values in memory and writes both rows; with a at 3 and b at
     * 5, a becomes 5 and b becomes 3. Both rows must be written, since writing only one would
     * leave two entries with the same order. The callers reload afterwards.
     */
    private void swapItems(final RecipeListMapping a, final RecipeListMapping b)
    {
        final int rowOrder = a.getOrderInt();
        a.setOrderInt(b.getOrderInt());
        b.setOrderInt(rowOrder);

        new OneTimeDbAction(RecipeListActivity.this).perform(new Action()
        {
            @Override
            public void perform(SQLiteDatabase database)
            {
                a.update(database);
                b.update(database);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_recipe_list, menu);

        // super still runs after inflating, so its result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // Without the add-on, every item is consumed here with true and nothing happens.
        if (!isFeatureEnabled())
        {
            return true;
        }
        if (item.getItemId() == R.id.action_copy_list)
        {
            startListCopy();
        }
        else if(item.getItemId() == R.id.action_clear_recipes)
        {
            clearRecipes();
        }
        else if(item.getItemId() == R.id.action_share_recipe_list)
        {
            shareRecipeList();
        }
        else if(item.getItemId() == R.id.action_recipe_list_ingedients_to_shopping_list)
        {
            selectTargetList();
        }
        // Handled items still reach super, which sees the same item id.
        return super.onOptionsItemSelected(item);
    }

    private void selectTargetList()
    {
        // REQUEST_SELECT_LIST: mode and request code for picking the destination shopping list
        final Intent intent = new Intent(this, ListsActivity.class);
        // Matched by the requestCode == REQUEST_SELECT_LIST branch in onActivityResult.
        intent.putExtra(Constants.EXTRA_MODE, Constants.REQUEST_SELECT_LIST);
        startActivityForResult(intent, Constants.REQUEST_SELECT_LIST);
    }

    /**
     * The recipe-list add-on flag is read anew through MySettings on every call rather than cached
     * in this class.
     */
    private boolean isFeatureEnabled()
    {
        final MySettings settings = new MySettings(this);
        return settings.isAddonBought(MySettings.BOOL_KEY.IAB_RECIPE_LISTS);
    }

    /**
     * Hands the plain-text summary to any app that accepts ACTION_SEND text.
     */
    private void shareRecipeList()
    {
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, createShareString());
        sendIntent.setType("text/plain");

        startActivity(sendIntent);
    }

    /**
     * Builds the shared text from a fresh database read rather than from the adapter. For a list
     * named Week whose entry Monday holds Pasta, the result is "Week", a blank line, "  Monday",
     * then "    - Pasta".
     */
    private String createShareString()
    {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.recipeList.getName());
        final Database database = new Database(this);
        final SQLiteDatabase readableDatabase = database.getReadableDatabase();
        final List<RecipeListMapping> mappings = getObjects(readableDatabase);
        // The readable handle and the helper are both closed before the loop, which only touches
        // the objects already loaded.
        readableDatabase.close();
        database.close();
        for (RecipeListMapping mapping : mappings)
        {
            stringBuilder.append("\n\n  ");
            stringBuilder.append(mapping.getName());
            for (RecipeListSubMapping subMapping : mapping.getSubMappings())
            {
                stringBuilder.append("\n    - ");
                // Free text is used when present; otherwise the recipe name is used. This is the
                // opposite preference to the row display.
                stringBuilder.append((subMapping.getFreeText() != null && !subMapping.getFreeText().equals("")) ? subMapping.getFreeText() : subMapping.getRecipeName());
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Removes every sub-entry while keeping the entries themselves. It works from the adapter's
     * loaded objects, so only what is currently loaded is deleted.
     */
    private void clearRecipes()
    {
        new OneTimeDbAction(this).perform(new Action() {
            @Override
            public void perform(SQLiteDatabase database) {
                final List<RecipeListMapping> mappings = adapter.getObjects();
                for (RecipeListMapping mapping : mappings)
                {
                    final List<RecipeListSubMapping> submappings = mapping.getSubMappings();
                    for (RecipeListSubMapping submapping : submappings)
                    {
                        submapping.delete(database);
                    }
                }
            }
        });
        loadData();
    }

    /**
     * Linear search of the loaded entries by id; returns null when the id is not among them.
     */
    private RecipeListMapping findMapping(final int recipeListMappingId)
    {
        final List<RecipeListMapping> mappings = this.adapter.getObjects();
        for (RecipeListMapping mapping : mappings)
        {
            if (mapping.getId() == recipeListMappingId)
            {
                return mapping;
            }
        }
        return  null;
    }

    /**
     * Moves a sub-entry one place down within its parent entry, found by the sub-entry's mapping
     * id; a parent that is not loaded means nothing happens.
     */
    private void moveSubMappingDown(final RecipeListSubMapping object)
    {
        final RecipeListMapping parent = findMapping(object.getRecipeListMappingId());
        if (parent == null)
        {
            return;
        }

        final List<RecipeListSubMapping> subMappings = parent.getSubMappings();
        final int index = subMappings.indexOf(object);
        // Stops for a sub-entry that is not found or is already last; with three sub-entries,
        // index 2 is last.
        if (index < 0 || index >= subMappings.size() - 1)
        {
            return;
        }
        final RecipeListSubMapping below = subMappings.get(index + 1);

        swapSubMappings(object, below);
    }

    /**
     * Mirror of moveSubMappingDown: index 0 is already first, and -1 means not found.
     */
    private void moveSubMappingUp(final RecipeListSubMapping object)
    {
        final RecipeListMapping parent = findMapping(object.getRecipeListMappingId());
        if (parent == null)
        {
            return;
        }

        final List<RecipeListSubMapping> subMappings = parent.getSubMappings();
        final int index = subMappings.indexOf(object);
        if (index <= 0)
        {
            return;
        }
        final RecipeListSubMapping above = subMappings.get(index - 1);

        swapSubMappings(object, above);
    }

    /**
     * Same order swap as swapItems, but for sub-entries; unlike swapItems, it reloads by itself,
     * so its callers don't.
     */
    private void swapSubMappings(final RecipeListSubMapping a, final RecipeListSubMapping b)
    {
        final int order = a.getOrderInt();
        a.setOrderInt(b.getOrderInt());
        b.setOrderInt(order);

        //swap in db
        new OneTimeDbAction(this).perform(new Action()
        {
            @Override
            public void perform(SQLiteDatabase database)
            {
                a.update(database);
                b.update(database);
            }
        });
        loadData();
    }

    /**
     * Copies the whole list under a new name: the list row, each entry with its order, and each
     * sub-entry with its recipe id, free text and order.
     */
    private void startListCopy()
    {
        final Dummy<RecipeList> recipeListDummy = new Dummy<>();
        new OneTimeDbAction(this).perform(new Action() {
            @Override
            public void perform(SQLiteDatabase database) {
                // The holder is read right after perform returns, so this only works if perform
                // runs the action before returning.
                recipeListDummy.value = RecipeList.getById(database, recipeListId);
            }
        });

        // Nothing is copied when the list row cannot be loaded.
        if (recipeListDummy.value == null)
        {
            return;
        }

        // The suggested name is the current name with the copy suffix string appended; it fills
        // both the placeholder and the prefill.
        final String title = recipeListDummy.value.getName() + this.getString(R.string.copy_suffix);

        final TextInputPopup popup = new TextInputPopup(this);
        popup.title(R.string.new_recipe_list_name_to_copy);
        popup.placeHolder(title);
        popup.prefill(title);
        popup.show(new TextInputPopup.Callback()
        {
            @Override
            public void inputFinished(String input)
            {
                // Renames the loaded object and inserts it again as a new row. Its id after
                // insertion becomes the parent of the copied entries, so insertIntoDatabase must
                // set the new id on the object.
                recipeListDummy.value.setName(input);

                new OneTimeDbAction(RecipeListActivity.this).perform(new Action() {
                    @Override
                    public void perform(SQLiteDatabase database) {
                        recipeListDummy.value.insertIntoDatabase(database);
                        final List<RecipeListMapping> mappings = adapter.getObjects();
                        for (RecipeListMapping mapping : mappings)
                        {
                            // The new entry under the new list keeps the original order value, so
                            // the copy sorts the same way.
                            final RecipeListMapping newMapping = new RecipeListMapping(recipeListDummy.value.getId(), mapping.getName(), mapping.getOrderInt());
                            newMapping.insertIntoDatabase(database);

                            final List<RecipeListSubMapping> subMappingList = mapping.getSubMappings();
                            for (RecipeListSubMapping subMapping : subMappingList)
                            {
                                // Sub-entries point at newMapping's id, which is read after its
                                // own insert.
                                final RecipeListSubMapping newSubMapping = new RecipeListSubMapping(newMapping.getId(), subMapping.getRecipeId(), subMapping.getFreeText(), subMapping.getOrderInt());
                                newSubMapping.insertIntoDatabase(database);
                            }
                        }
                    }
                });

                // Confirmation only; the screen stays on the original list.
                final Toast toast = Toast.makeText(RecipeListActivity.this, R.string.copied, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void canceled()
            {
            }
        });
    }

    /**
     * Search is turned off for this screen.
     */
    @Override
    protected boolean canSearch()
    {
        return false;
    }
}
