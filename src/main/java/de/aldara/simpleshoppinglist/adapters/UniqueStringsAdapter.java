/*
 * Shows the strings stored in one column of one database table as list rows, each row freshly
 * inflated with its own click handlers. In edit mode rows turn blue, show a delete button and open
 * a rename dialog when tapped. When the adapter is also sortable, up and down arrows swap the
 * SortI values of neighbouring entries. Every change opens a new Database, writes, closes both
 * handles and then asks the activity to reload. Renaming or deleting in the "AmountTypes" or
 * "Sections" tables also rewrites the rows in other tables that hold the same string.
 */
package de.aldara.simpleshoppinglist.adapters;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.UniqueStringsActivity;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.List;

/**
 * The list passed in is the same object the ArrayAdapter base holds, so it must only be changed in
 * place.
 */
public class UniqueStringsAdapter extends ArrayAdapter<String> {
    private static final String TAG = "UsedEntryAdapter";

    /**
     * Not final because setEdit flips it; every getView reads it again.
     */
    private boolean edit;
    private final boolean sortable;
    private final UniqueStringsActivity activity;
    private final List<String> usedEntries;

    /**
     * Table and column are concatenated into SQL and used as ContentValues keys, so they must be
     * real identifiers in the schema.
     */
    private final String tableName;
    private final String columnName;


    public UniqueStringsAdapter(UniqueStringsActivity activity
            , List<String> usedEntries, boolean edit, String managedTableName, String columnName, boolean sortable) {
        // The base class gets layout_entry, but getView below always inflates layout_used_entry,
        // so the base layout is not used for normal rows.
        super(activity, R.layout.layout_entry, usedEntries);
        this.sortable = sortable;
        this.activity = activity;
        this.usedEntries = usedEntries;
        this.edit = edit;
        this.tableName= managedTableName;
        this.columnName = columnName;
    }

    /**
     * Clears and refills the shared list instead of replacing the reference, so the base
     * ArrayAdapter keeps seeing the new contents.
     */
    public void setUsedEntries(List<String> usedEntries) {
        this.usedEntries.clear();
        this.usedEntries.addAll(usedEntries);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no listener or
        // visibility state from an earlier row can carry over.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final String entry = usedEntries.get(position);
        View entryRowView = inflater.inflate(R.layout.layout_used_entry, parent, false);
        TextView nameText = entryRowView.findViewById(R.id.name_text);
        // Only edit mode sets a colour; otherwise the layout's default text colour stays.
        if(edit) nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.my_blue));
        nameText.setText(entry);
        ImageView deleteButton = entryRowView.findViewById(R.id.delete_entry_button);
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button deletes at once, without the confirmation dialog.
                deleteEntry(entry);
            }
        });
        ImageView moveUp = entryRowView.findViewById(R.id.move_entry_up_button);
        ImageView moveDown = entryRowView.findViewById(R.id.move_entry_down_button);
        // Arrows exist only when both sortable and edit are true; otherwise both are GONE and take
        // no space.
        if(sortable && edit) {
            // The first row hides its up arrow and the last its down arrow with INVISIBLE, keeping
            // their space so arrows line up. With three entries, row 0 shows only down, row 1
            // both, row 2 only up.
            if (position == 0) {
                moveUp.setVisibility(View.INVISIBLE);
            } else {
                moveUp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchPosition(position, position - 1);
                    }
                });
            }
            if (position == usedEntries.size() - 1) {
                moveDown.setVisibility(View.INVISIBLE);
            } else {
                moveDown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchPosition(position, position + 1);
                    }
                });
            }
        }else{
            moveUp.setVisibility(View.GONE);
            moveDown.setVisibility(View.GONE);
        }
        entryRowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a row outside edit mode does nothing.
                if(edit) {
                    editTextPopup(entry);
                }
            }
        });

        return entryRowView;
    }

    /**
     * Swaps the SortI values of the entries at two list positions; the new order appears only
     * after reloadData re-reads the table.
     */
    private void switchPosition(int position1, int position2) {
        Database database = new Database(getContext());
        SQLiteDatabase db = database.getWritableDatabase();

        // Both values are read before either is written; reading after the first update would
        // return the value just written. Example: entry at position 1 has SortI 5, at position 0
        // SortI 2; afterwards position 1 holds 2 and position 0 holds 5.
        int sortIPos1 = readSortIForPosition(db, position1);
        int sortIPos2 = readSortIForPosition(db, position2);
        updateSortIForPosition(db, position2, sortIPos1);
        updateSortIForPosition(db, position1, sortIPos2);

        db.close();
        database.close();
        activity.reloadData();
    }

    /**
     * Finds the row by the exact shown string. At least one row must exist, or moveToFirst fails
     * and getInt has no row to read.
     */
    private int readSortIForPosition(SQLiteDatabase db, int position){
        // The row is looked up by its text, so usedEntries must still match the table when this
        // runs.
        Cursor cursor = db.rawQuery("Select SortI FROM `"+tableName+"` WHERE `" + columnName + "`=?", new String[]{usedEntries.get(position)});
        cursor.moveToFirst();
        int sortPos = cursor.getInt(cursor.getColumnIndex("SortI"));
        cursor.close();
        return sortPos;
    }

    private void updateSortIForPosition(SQLiteDatabase db, int position, int sortI){
        ContentValues sortIUpdate = new ContentValues();
        sortIUpdate.put("SortI", sortI);
        String entry = usedEntries.get(position);
        // Every row whose column equals the entry's text gets the new SortI.
        db.update(tableName, sortIUpdate, "`" + columnName + "`=?", new String[]{entry});
    }

    // Toggle visibility of delete and move buttons
    public void setEdit(boolean editMode){
        // Only rows built by later getView calls reflect the new mode; this method does not
        // request a redraw itself.
        edit = editMode;
    }

    /**
     * Popup
     * @param entry is the to be edited entry as String
     */
    private void editTextPopup(final String entry){
        // The dialog's input starts with the current text; saving calls updateUniqueString with
        // the new and old strings.
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);

        // Set up the input
        final EditText input = new EditText(activity);
        input.setText(entry);
        input.setSingleLine(true);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                // Only an empty string or a single space is rejected; text of two spaces, for
                // example, is saved.
                if(text != null && !text.equals("") && !text.equals(" ")) {
                    updateUniqueString(text, entry);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        // Opens the soft keyboard with the dialog so the text can be edited straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Renames oldText to text in the managed table and in the tables that refer to it by value.
     */
    private void updateUniqueString(String text, String oldText) {
        Database database = new Database(activity);
        SQLiteDatabase db = database.getWritableDatabase();

        try {
            ContentValues updateContentValues = new ContentValues();
            updateContentValues.put(columnName, text);
            db.update(tableName, updateContentValues, columnName + "=?", new String[]{
                    oldText
            });
            // Amount types are referenced by the AmountType column of UsedEntries and Entries,
            // which are renamed as well so those rows stay linked.
            if (tableName.equals("AmountTypes")) {
                ContentValues amountTypesUpdate = new ContentValues();
                amountTypesUpdate.put("AmountType", text);
                db.update("UsedEntries", amountTypesUpdate, "`AmountType`=?", new String[]{oldText});
                db.update("Entries", amountTypesUpdate, "`AmountType`=?", new String[]{oldText});
            }
            // Sections are referenced from three tables, each renamed in turn.
            if (tableName.equals("Sections")) {
                ContentValues sectionsUpdate = new ContentValues();
                sectionsUpdate.put("Section", text);
                for(String table: new String[]{"UsedEntries", "SectionsWeights", "Entries"}){
                    db.update(table, sectionsUpdate, "`Section`=?", new String[]{oldText});
                }
            }
        } catch (SQLiteConstraintException e) {
            //Can't update item in database
        }
        db.close();
        database.close();
        activity.reloadData();
    }

    /**
     * Asks for confirmation and deletes only on yes.
     */
    private void deleteEntryPopup(final String entry, final int position) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
        builder.setTitle(R.string.delete_entry)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteEntry(entry);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        // Create the AlertDialog
        builder.create().show();

    }

    private void deleteEntry(String name){ //Delete the string from its table and clear references to it
        Database database = new Database(activity);
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(tableName, "`" + columnName + "`=?", new String[]{name});
        // Deleting a section removes its weights and sets the Section of entries that used it to
        // an empty string instead of deleting them.
        if(tableName.equals("Sections")) {
            db.delete("SectionsWeights", "`Section`=?", new String[]{name});

            ContentValues sectionsUpdate = new ContentValues();
            sectionsUpdate.put("Section", "");
            db.update("UsedEntries", sectionsUpdate, "`Section`=?", new String[]{name});
            db.update("Entries", sectionsUpdate, "`Section`=?", new String[]{name});
        }
        // Deleting an amount type blanks the AmountType only in UsedEntries.
        if(tableName.equals("AmountTypes")){
            ContentValues amountTypesUpdate = new ContentValues();
            amountTypesUpdate.put("AmountType", "");
            db.update("UsedEntries", amountTypesUpdate, "`AmountType`=?", new String[]{name});
        }

        db.close();
        database.close();
        activity.reloadData();
    }

}
