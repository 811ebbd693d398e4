/*
 * Supplies the rows of the lists screen, one per EntryList, and decides what a tap or a long press
 * on a row does. The mode passed in chooses the label format and whether a tap returns the list id
 * to the calling screen, opens the list for a result, or simply opens it. The edit flag switches
 * rows between a visible delete button with tap-to-rename and a long-press menu offering rename,
 * delete and, outside recipe mode, section ordering. Every change opens its own Database, writes
 * through the EntryList, closes both handles and then asks ListsActivity to reload.
 */
package de.aldara.simpleshoppinglist.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.EntriesActivity;
import de.aldara.simpleshoppinglist.activities.ListsActivity;
import de.aldara.simpleshoppinglist.activities.SectionsOrderActivity;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.List;

public class EntryListAdapter extends ArrayAdapter<EntryList> {

    private static final String TAG = "EntryListAdapter";
	private final ListsActivity activity;
    private final List<EntryList> entryLists;
    private final int mode;

    private boolean edit;

    public EntryListAdapter(ListsActivity activity, List<EntryList> entryLists, int mode, boolean edit) {
        // The layout id given to the base class is not the one getView inflates; rows here always
        // come from layout_entrylist.
        super(activity, R.layout.layout_entry, entryLists);
        this.activity = activity;
        this.entryLists = entryLists;
        this.mode = mode;
        this.edit = edit;
    }

    public EntryList getEntry(int position){
        // Positions are looked up straight in the backing list, so an out-of-range position
        // throws.
        return entryLists.get(position);
    }

    public void setEntryLists(List<EntryList> newLists) {
        // The list handed to the base adapter is refilled in place, so the adapter keeps reading
        // the same object; no change notification is sent here.
        entryLists.clear();
        entryLists.addAll(newLists);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        // Recycled rows keep their ViewHolder in the view tag, so the view lookups happen only
        // when a row is first inflated.
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_entrylist, null);
            vh = new ViewHolder();
            vh.textView = convertView.findViewById(R.id.iab_title);
            vh.deleteButton = convertView.findViewById(R.id.delete_entry_button);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }

        // Set EntryList data into TextView
        final EntryList entryList = entryLists.get(position);
        // Example: a list "Food" with 5 entries shows "Food (5)" in recipe mode, and with 2 of
        // them checked shows "Food (2/5)" in other modes; a non-empty remote key then appends " -
        // sync", giving "Food (2/5) - sync".
        String displayString = entryList.getName();
        if(Util.isRecipeMode(mode)) {
            displayString += " (" + entryList.getNumberOfEntries() + ")";
        }else{
            displayString += " (" + entryList.getCheckedEntries() + "/" + entryList.getNumberOfEntries() + ")";
        }
        if(entryList.getRemoteKey() != null && !entryList.getRemoteKey().equals("")) {
            displayString += " - sync";
        }
        vh.textView.setText(displayString);

        // Listeners are set again on every bind because a recycled row may have shown a different
        // list.
        vh.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button removes the list at once, with no confirmation.
                deleteEntry(entryList);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i(TAG, "Click on Row " + position + " List Id=" + entryList.getId());
                // In edit mode a tap renames, but only for lists with a positive id.
                if(edit){
                    // EDIT MODE
                    if(entryList.getId() > 0){
                        editTextPopup(entryList);
                    }
                }else{
					// In these selection modes the screen acts as a picker: the tapped list's id
					// goes back as EXTRA_RETURN_LIST_ID with RESULT_OK, and the screen closes.
					if(mode == Constants.REQUEST_SELECT_LIST || mode == Constants.REQUEST_SELECT_RECIPE_CATEGORY || mode == Constants.REQUEST_SELECT_LIST_TO_COPY ||
							mode == Constants.REQUEST_SELECT_LIST_FOR_ALL_COPY || mode == Constants.REQUEST_SELECT_LIST_FOR_CHECKED_COPY){
                        // Pick one List and return its ID
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(Constants.EXTRA_RETURN_LIST_ID, entryList.getId());
                        activity.setResult(Activity.RESULT_OK, returnIntent);
                        activity.finish();
                    }else {
						// EntryList mode
                        Intent i = new Intent(activity, EntriesActivity.class);
                        i.putExtra(Constants.EXTRA_ID, entryList.getId()); // ID of EntryList
                        i.putExtra(Constants.EXTRA_MODE, mode);
						// For these two recipe modes the mode doubles as the request code, so the
						// entries screen's result comes back to this activity under the same mode.
						if(mode == Constants.REQUEST_SELECT_RECIPE || mode == Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS){ // returns data back
							activity.startActivityForResult(i, mode);
						}else{
							activity.startActivity(i);
                        }
                    }
                }
            }
        });

        // Outside edit mode the delete button is hidden and a long press opens the menu instead.
        if(!edit) {
            vh.deleteButton.setVisibility(View.GONE);
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    // Lists with an id of 0 or less get no menu, but the long press is still
                    // reported as handled.
                    if(entryList.getId() > 0) {
                        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
                        builder.setTitle(R.string.edit);
                        CharSequence[] items;
                        // The menu index picks the action in the switch below: 0 renames, 1
                        // deletes and 2 opens section order, and index 2 exists only outside
                        // recipe mode.
                        if(!Util.isRecipeMode(mode)) {
                            items = new CharSequence[]{ activity.getString(R.string.rename), activity.getString(R.string.delete), activity.getString(R.string.sections_order)};
                        }else{
                            items = new CharSequence[]{ activity.getString(R.string.rename), activity.getString(R.string.delete) };
                        }
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch(which){
                                            case 0: editTextPopup(entryList); break;
                                            case 1: deleteEntry(entryList); break;
                                            case 2:
                                                Intent intent = SectionsOrderActivity.Companion.createIntent(activity, entryList.getId());
                                                activity.startActivity(intent);
                                                break;
                                        }
                                    }
                                });
                        builder.show();
                    }
                    return true;
                }
            });
        }else{
            vh.deleteButton.setVisibility(View.VISIBLE);
            // The long-press listener is cleared so that a row recycled from non-edit mode does
            // not keep its menu.
            convertView.setOnLongClickListener(null);
        }

        return convertView;
    }

    private void editTextPopup(final EntryList entryList) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
        final EditText input = new EditText(activity);
        input.setText(entryList.getName());
        // Starts sentences with a capital letter; setSingleLine(false) lets long names wrap.
        input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE);
        input.setSingleLine(false);
        builder.setView(input);
        builder.setTitle(R.string.rename);
        builder.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is saved as typed, and an empty name is not rejected.
                String name = input.getText().toString();
                entryList.setName(name);
                Database db = new Database(activity);
                SQLiteDatabase writer = db.getWritableDatabase();
                entryList.updateInDatabase(writer, true);
                writer.close();
                db.close();
                Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
                activity.reloadList();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        // Asks for the soft keyboard as soon as the dialog shows, so the name can be edited right
        // away.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    /**
     * Asks for confirmation before calling deleteEntry; choosing No leaves the list unchanged.
     */
    private void deleteEntryPopup(final EntryList entryList) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(activity);
        builder.setTitle(R.string.delete_list)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteEntry(entryList);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteEntry(final EntryList entryList) {
        Database db = new Database(activity);
        SQLiteDatabase writer = db.getWritableDatabase();
        entryList.hardDelete(writer);
        writer.close();
        db.close();
        // The reload runs after both handles are closed, so the screen is rebuilt after the
        // delete.
        activity.reloadList();
    }


    /**
     * Caches a row's two child views so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView textView;
        ImageView deleteButton;
    }

    public void setEdit(boolean edit) {
        // Only rows bound after this call use the new value, and nothing here triggers a redraw.
        this.edit = edit;
    }
}
