/*
 * Static helpers for a shopping-list app, each opening and closing its own database handle where
 * it needs one. Recipe ingredients or single entries are copied into a list: an unchecked entry
 * with the same description, unit and note gets the amount and price added, and anything else
 * becomes a new entry with a copy of its picture. Autocomplete fields are wired so that picking a
 * stored name fills section, unit, note, amount and price, and a price then follows later amount
 * edits. The remaining helpers store section sort weights per list, show add-on and terms prompts,
 * prepare and shrink JPEG files under one picture folder, and format numbers to two decimals.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.IabActivity;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskExecuter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskResults;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskTypes;
import de.aldara.simpleshoppinglist.asynctasks.ListUpSyner;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.InvalidKeyException;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.SectionsSort;
import de.aldara.simpleshoppinglist.ojects.UsedEntry;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Stateless; every member is static, and the only shared state is the picture folder and its fixed
 * temp file.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * One temp file is shared by all captures: createTempImageFile recreates it empty, and
     * compressAndSaveTempFile turns it into an entry's picture and then deletes it.
     */
    public static final String tempFilePath = Paths.PICTURE_PATH + "/temp.jpg";

    public static boolean stringNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Copies a recipe's checked ingredients into a list. The list is only accepted if it is active
     * and of type 0; otherwise a toast reports an invalid list and nothing is written. For a list
     * with a remote key, an upload sync is built before any writes and run only after the database
     * is closed, so it sees every merged or inserted entry. Its callback ignores the result. An
     * InvalidKeyException leaves the syncer null, which skips the sync but not the copy.
     */
    public static void copyRecipeToList(int recipeID, final int idList, final Context context) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor curListe = db.rawQuery("SELECT * FROM `Lists` WHERE `ID`=" + idList + " AND `State`=1 AND `Type`=0", null);
        if (curListe.moveToFirst()) {
            EntryList list = new EntryList(curListe, db);
            ListUpSyner listSyner = null;
            if (list.getRemoteKey() != null) {
                try {
                    listSyner = new ListUpSyner(new AsyncTaskExecuter() {
                        @Override
                        public void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String error) {

                        }

                        @Override
                        public Context getContext() {
                            return context;
                        }
                    }, list.getRemoteKey());
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
            // The EntryList has already read what it needs, so the list cursor can be closed
            // before the ingredient cursors are opened.
            curListe.close();
            // Recipe ingredients are stored with list id -1 and point to their recipe through
            // CopyOf. Only the checked, active ones are copied.
            Cursor cursorZutaten = db.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`='-1' AND `CopyOf`='" + recipeID
                    + "' AND `Checked`='1' AND `State`='1'", null);
            if (cursorZutaten.moveToFirst()) {
                do {
                    ListEntry zutat = new ListEntry(cursorZutaten);

                    // A match needs the same description, unit and note among the target list's
                    // active unchecked entries. A checked entry with the same text is ignored, so
                    // it gets a fresh copy instead.
                    Cursor curListeneintrag = db.rawQuery("SELECT * FROM `Entries` WHERE `State`='1' AND `Description`=? AND `AmountType`=? AND `Checked`=0 AND `ID_List`='" + idList +
                            "' AND `Note`=?", new String[]{zutat.getDescription(), zutat.getAmountType(), zutat.getNote()});
                    // Only the first matching row is merged; any further duplicates are left as
                    // they are.
                    if (curListeneintrag.moveToFirst()) {
                        Log.i(TAG, "Update old ENTRY!!!!");
                        ListEntry listeneintrag = new ListEntry(curListeneintrag);
                        // Example: the list holds milk, 1 l at 0.90 and the ingredient is 0.5 l at
                        // 0.45, so the entry becomes 1.5 l at 1.35.
                        listeneintrag.setPrice(listeneintrag.getPrice() + zutat.getPrice());
                        listeneintrag.setAmount(listeneintrag.getAmount() + zutat.getAmount());
                        listeneintrag.updateInDatabase(db, false, true);
                    } else {
                        // The copy keeps the recipe id and its new list id, and is unchecked.
                        // Remote id 0 and an empty change time mean it carries none of the
                        // ingredient's sync data.
                        zutat.setCopyOf(recipeID);
                        zutat.setListId(idList);
                        zutat.setChecked(false, null);
                        zutat.setRemoteId(0);
                        zutat.setLastChange("");
                        // The ingredient's picture is taken before the insert, which gives zutat
                        // the new id and with it the new id's (missing) picture.
                        File recipeImage = zutat.getAnyImage();
                        zutat.insertIntoDatabase(db, false, true);
                        if (recipeImage != null) {
                            // The file is named after the id the insert just assigned;
                            // createImageFile removes any stale file under that name.
                            File outImage = createImageFile(zutat.getId());
                            // Both streams are closed by try-with-resources. An IOException only
                            // shows a toast, and the loop goes on with the next ingredient, so the
                            // entry stays without a picture.
                            try (InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(recipeImage));
                                 OutputStream out = context.getContentResolver().openOutputStream(Uri.fromFile(outImage))) {
                                IOUtils.copy(in, out);
                            } catch (IOException ex) {
                                Toast.makeText(context, R.string.error_occured, Toast.LENGTH_LONG).show();
                                ex.printStackTrace();
                            }
                        }
                    }
                    curListeneintrag.close();
                } while (cursorZutaten.moveToNext());
            }
            // Shown even when the recipe had no checked ingredients to copy.
            Toast.makeText(context, R.string.ingredients_added_to_list, Toast.LENGTH_LONG).show();
            cursorZutaten.close();
            db.close();
            database.close();
            if (listSyner != null) {
                listSyner.execute();
            }
        } else {
            Toast.makeText(context, R.string.invalid_list_selected, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does the same merge-or-insert as copyRecipeToList for one entry found by id, with no check
     * of its state or list. recipeID is only written to CopyOf when a new entry is inserted. There
     * is no sync here. stringId 0 suppresses the closing toast; any other value is shown even if
     * the entry id was not found.
     */
    public static void copyEntryToOverviewToList(int entryId, int idList, int recipeID, int stringId, Context context) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursorZutaten = db.rawQuery("SELECT * FROM `Entries` WHERE `ID`='" + entryId + "'", null);
        if (cursorZutaten.moveToFirst()) {
            ListEntry zutat = new ListEntry(cursorZutaten);

            Cursor curListeneintrag = db.rawQuery("SELECT * FROM `Entries` WHERE `State`='1' AND `Description`=? AND `AmountType`=? AND `Checked`=0 AND `ID_List`='" + idList +
                    "' AND `Note`=?", new String[]{zutat.getDescription(), zutat.getAmountType(), zutat.getNote()});
            if (curListeneintrag.moveToFirst()) {
                Log.i(TAG, "Update old ENTRY!!!!");
                ListEntry listeneintrag = new ListEntry(curListeneintrag);
                listeneintrag.setPrice(listeneintrag.getPrice() + zutat.getPrice());
                listeneintrag.setAmount(listeneintrag.getAmount() + zutat.getAmount());
                listeneintrag.updateInDatabase(db, false, true);
            } else {
                zutat.setCopyOf(recipeID);
                zutat.setListId(idList);
                zutat.setChecked(false, null);
                zutat.setRemoteId(0);
                zutat.setLastChange("");
                // Taken before the insert, as in copyRecipeToList.
                File recipeImage = zutat.hasLocalImage() ? zutat.getLocalImage() : null;
                zutat.insertIntoDatabase(db, false, true);
                if (recipeImage != null) {
                    File outImage = createImageFile(zutat.getId());
                    try (InputStream in = context.getContentResolver().openInputStream(Uri.fromFile(recipeImage));
                         OutputStream out = context.getContentResolver().openOutputStream(Uri.fromFile(outImage))) {
                        IOUtils.copy(in, out);
                    } catch (IOException ex) {
                        Toast.makeText(context, R.string.error_occured, Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            }
            curListeneintrag.close();
        }
        if (stringId != 0) {
            Toast.makeText(context, stringId, Toast.LENGTH_LONG).show();
        }
        cursorZutaten.close();
        db.close();
        database.close();
    }

    /**
     * Asks the content resolver for the file-path column of the media row behind the URI and
     * returns it from the first row. The finally block closes the cursor on both the return and
     * the exception paths.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Recipe-related modes get the green colour resource, and every other mode gets orange.
     */
    public static int getColorForMode(int mode) {
        return isRecipeMode(mode) ? R.color.lindgreen : R.color.my_orange;
    }

    /**
     * Rounds to two decimals first and prints whole results without a fraction: 3.0 gives "3",
     * 1.236 rounds to 1.24 and gives "1.24", and 2.1 gives "2.1" because "##" drops trailing
     * zeros. DecimalFormat follows the default locale, so the decimal separator may be a comma.
     */
    public static String printDoublePretty(double d) {
        d = round(d);
        if (d == (int) d)
            return "" + (int) d;
        else
            return new DecimalFormat("#0.##").format(d);
    }

    /**
     * Makes the suggestion list open on a tap, and also whenever the field gains focus.
     */
    public static void setAutoExpand(final AutoCompleteTextView textView) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView.showDropDown();
            }
        });
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus can change while the screen is closing or hidden, so the drop-down opens
                // only for a live activity. A TopActivity must also report itself visible. Any
                // exception from showDropDown is swallowed, so a focus change never crashes the
                // screen.
                if (hasFocus) {
                    Activity activity = findActivity(textView.getContext());
                    if (activity != null && !activity.isFinishing()) {
                        if (!(activity instanceof TopActivity) || ((TopActivity) activity).isVisible()) {
                            try {
                                textView.showDropDown();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks down the chain of ContextWrapper base contexts. The Activity check has to come first
     * inside the loop because an Activity is itself a ContextWrapper. The result is null when the
     * chain ends without reaching an Activity, for example from an application context.
     */
    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Wires price scaling between the amount, unit and price fields. The unit, amount and price
     * texts at call time serve as the baseline; a null price field uses a baseline of "0", and the
     * price watchers then do nothing. Picking a name from the suggestions replaces the baseline
     * watchers with watchers based on the stored entry for that name.
     */
    public static void setAutoSearchSection(final Context context, final AutoCompleteTextView name, final AutoCompleteTextView section, final
    AutoCompleteTextView einheit, final EditText amount, final EditText price, final EditText note) {
        final String einheitsString = einheit.getText().toString();
        final String amountString = amount.getText().toString();
        final String priceString = price != null ? price.getText().toString() : "0";

        final TextWatcher setAmountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Scales the baseline price by the ratio of the new amount to the baseline amount,
                // as long as the unit still equals the baseline unit. Commas are read as decimal
                // points. Example: baseline amount 2, price 3 and unit kg; typing 5 gives a factor
                // of 2.5 and a price of 7.5. A baseline amount that is not positive or does not
                // parse disables the scaling, and unparsable input leaves the price unchanged.
                if (price != null) {
                    double betragHalb = 0;
                    try {
                        betragHalb = Double.parseDouble(amountString.replace(",", "."));
                    } catch (NumberFormatException ignored) {
                    }
                    if (betragHalb > 0) {
                        if (einheit.getText().toString().equals(einheitsString)) {
                            try {
                                double betragGanz = Double.parseDouble(s.toString().replace(",", "."));
                                double multAmount = betragGanz / betragHalb;
                                double preisgBasis = Double.parseDouble(priceString.replace(",", "."));
                                double preisGanz = preisgBasis * multAmount;
                                price.setText("" + round(preisGanz));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
        };

        final TextWatcher setEinheitTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Switching back to the baseline unit clears and then restores the amount text so
                // that the amount watcher runs again and recomputes the price. The empty
                // intermediate text fails to parse and is ignored. Any other unit clears the
                // price, because the baseline price no longer applies.
                if (s.toString().equals(einheitsString)) {
                    String hiddenAmount = amount.getText().toString();
                    amount.setText("");
                    amount.setText(hiddenAmount);
                } else {
                    if (price != null) {
                        price.setText("");
                    }
                }
            }
        };

        amount.addTextChangedListener(setAmountTextWatcher);
        einheit.addTextChangedListener(setEinheitTextWatcher);

        name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The watchers of the last pick, replaced by the next pick's.
            private TextWatcher pickAmountWatcher, pickEinheitWatcher;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The baseline watchers and those of an earlier pick are removed before the fields
                // are filled from the stored entry, so those writes do not trigger them.
                amount.removeTextChangedListener(setAmountTextWatcher);
                einheit.removeTextChangedListener(setEinheitTextWatcher);
                amount.removeTextChangedListener(pickAmountWatcher);
                einheit.removeTextChangedListener(pickEinheitWatcher);

                // The stored entry is looked up by the name text, which already holds the picked
                // suggestion. If no entry is found, the fields stay as they are.
                UsedEntry entry = readUsedEntry(context, name.getText().toString());
                if (entry != null) {
                    section.setText(entry.getSection());
                    einheit.setText(entry.getAmountType());
                    note.setText(entry.getNote());
                    // An amount of zero or less is shown as an empty field; otherwise the double
                    // is printed, for example "2.0".
                    amount.setText("" + (entry.getAmount() > 0 ? entry.getAmount() : ""));

                    final double betragHalb = entry.getAmount();
                    final double preisgBasis = entry.getPricePerUnit();
                    final String einheitsString = entry.getAmountType();

                    if (price != null) {
                        // The price field starts at the stored price, which the new amount watcher
                        // treats as the price for the stored amount.
                        price.setText("" + entry.getPricePerUnit());
                        amount.addTextChangedListener(pickAmountWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                try {
                                    double betragGanz = Double.parseDouble(s.toString().replace(",", "."));
                                    // Example: stored amount 2 and stored price 1.5; entering 4
                                    // gives a factor of 2 and a price of 3.0. With a stored amount
                                    // of zero or less, or after a unit change, the price is left
                                    // alone.
                                    if (betragHalb > 0 && einheit.getText().toString().equals(einheitsString)) {
                                        double multAmount = betragGanz / betragHalb;
                                        double preisGanzUsed = preisgBasis * multAmount;
                                        price.setText("" + round(preisGanzUsed));
                                    }
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        });
                        einheit.addTextChangedListener(pickEinheitWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // A unit other than the stored one clears the price. The stored
                                // unit clears the price text and writes back what it held, which
                                // does not recompute anything from the amount.
                                if (!s.toString().equals(einheitsString)) {
                                    price.setText("");
                                } else {
                                    String hiddenPrice = price.getText().toString();
                                    price.setText("");
                                    price.setText(hiddenPrice);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * If there are no values, the drop-down height is set to 0 and no adapter is attached, so the
     * field shows no empty popup.
     */
    public static void addAutocompleteTextViewAdapter(Context context, String tableName, String columnName, AutoCompleteTextView view, boolean order) {
        List<String> stringList = loadStrings(context, tableName, columnName, order);
        if (stringList.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, stringList);
            view.setAdapter(adapter);
        } else {
            view.setDropDownHeight(0);
        }
    }

    /**
     * Returns the first stored entry whose name matches exactly, or null. The name is bound as an
     * argument, so any text can be looked up.
     */
    public static UsedEntry readUsedEntry(Context context, String name) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `UsedEntries` WHERE `Name`=?", new String[]{name});
        UsedEntry entry = null;
        if (cursor.moveToFirst()) {
            entry = new UsedEntry(cursor);
        }
        cursor.close();
        db.close();
        database.close();
        return entry;
    }

    /**
     * The table and column names go straight into the SQL, so they must be real identifiers. Rows
     * whose value is empty or NULL are skipped, and duplicates are kept. The order follows the
     * SortI column, or the value itself without regard to case.
     */
    public static List<String> loadStrings(Context context, String tableName, String columnName, boolean useWeights) {
        List<String> stringList = new ArrayList<>();
        Database database = new Database(context);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT `" + columnName + "` FROM `" + tableName + "` WHERE `" + columnName + "` != '' ORDER BY " +
                (useWeights ? "`SortI` ASC" : "`" + columnName + "` COLLATE NOCASE ASC"), null);
        if (cursor.moveToFirst()) {
            do {
                String result = cursor.getString(cursor.getColumnIndex(columnName));
                Log.i(TAG, columnName + " " + result);
                stringList.add(result);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        database.close();
        return stringList;
    }

    /**
     * Seeds the sort weights of a new list from every known section. Weights start at 2 because
     * num is increased before its first use, and the empty section gets weight 1 unless it is
     * already among them. Example: sections Fruit and Dairy give Fruit 2, Dairy 3, and "" 1. If ""
     * was listed, it keeps its position weight and no extra row is added.
     */
    public static void insertSectionsSorts(int idList, SQLiteDatabase db) {
        // NULL sections are removed first, so every section read below is non-null for equals().
        db.execSQL("DELETE FROM `Sections` WHERE `Section` IS NULL");
        Cursor cursor = db.rawQuery("SELECT * FROM `Sections`", null);
        boolean inserted = false;
        int num = 1;
        if (cursor.moveToFirst()) {
            do {
                num++;
                String section = cursor.getString(cursor.getColumnIndex("Section"));
                if (section.equals("")) {
                    inserted = true;
                }
                SectionsSort sort = new SectionsSort(idList, section, num);
                sort.insertIntodatabase(db);
            } while (cursor.moveToNext());
            if (inserted) {
                cursor.close();
                return;
            }
        }
        SectionsSort sort = new SectionsSort(idList, "", 1);
        sort.insertIntodatabase(db);
        cursor.close();
    }

    public static void insertCopySectionsFromOtherList(int targetList, int copyList, SQLiteDatabase db) {
        // The target's weights are deleted first, so it ends up with exactly the source's sections
        // and weights; a source without weights leaves the target with none.
        db.execSQL("DELETE FROM `SectionsWeights` WHERE `ID_List`=" + targetList);
        Cursor cursor = db.rawQuery("SELECT * FROM `SectionsWeights` WHERE `ID_List`=" + copyList, null);
        if (cursor.moveToFirst()) {
            do {
                SectionsSort sort = new SectionsSort(cursor);
                SectionsSort sortNew = new SectionsSort(targetList, sort.getSection(), sort.getWeight());
                sortNew.insertIntodatabase(db);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Adds a new, non-empty section to every list, with a weight one below the lowest weight
     * stored across all lists. Example: a minimum of 1 gives weight 0. On an empty table MIN
     * yields NULL, which getInt reads as 0, so the weight is -1.
     */
    public static void insertSectionsSorts(String section, SQLiteDatabase db) {
        if (section != null && !section.equals("")) {
            int min = -1;
            Cursor cursor = db.rawQuery("SELECT MIN(Weight) AS X FROM `SectionsWeights`", null);
            if (cursor.moveToFirst()) {
                min = cursor.getInt(cursor.getColumnIndex("X")) - 1;
                Log.i(TAG, "Min weight is " + min);
            } else {
                Log.i(TAG, "Min weight not found");
            }
            cursor.close();

            cursor = db.rawQuery("SELECT * FROM `Lists`", null);
            if (cursor.moveToFirst()) {
                do {
                    int idList = cursor.getInt(cursor.getColumnIndex("ID"));
                    SectionsSort sort = new SectionsSort(idList, section, min);
                    sort.insertIntodatabase(db);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Accept passes the click to the caller's listener, Read opens the terms link in a viewer, and
     * Cancel only closes the dialog.
     */
    public static void showAcceptTermsPopup(final Context context, int titel, int nachricht, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(context);
        builder.setTitle(titel)
                .setMessage(nachricht).setPositiveButton(R.string.accept, listener)
                .setNeutralButton(R.string.read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri url = Uri.parse(context.getString(R.string.terms_link));
                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button opens the add-on purchase screen; cancelling only closes the dialog.
     */
    public static void showBuyRequest(final Context context, int nachricht) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(context);
        builder.setTitle(R.string.funciton_not_availavle)
                .setMessage(nachricht).setPositiveButton(R.string.to_add_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, IabActivity.class);
                context.startActivity(intent);
            }
        })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showAddonSnackbar(View view) {
        // The snackbar is indefinite, so it stays until it is dismissed or its action opens the
        // add-on screen.
        Snackbar.make(view, R.string.only_available_as_addon, Snackbar.LENGTH_INDEFINITE).setAction(R.string.addons, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(view.getContext(), IabActivity.class);
                view.getContext().startActivity(intent);
            }
        }).show();
    }

    /**
     * Creates the picture folder if needed and replaces any old temp file with a new empty one.
     * The "file:" path is only logged.
     */
    public static File createTempImageFile() throws IOException {
        File folder = new File(Paths.PICTURE_PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File imageFile = new File(tempFilePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        imageFile.createNewFile();
        String path = "file:" + imageFile.getAbsolutePath();
        Log.i(TAG, "Path is " + path);
        return imageFile;
    }

    /**
     * Maps an entry id to its picture file, so id 42 gives "42_.jpg". Any existing file is deleted
     * but no new one is created, so the caller writes it, and the folder must already exist.
     */
    public static File createImageFile(int id) {
        String filename = id + "_.jpg";
        File imageFile = new File(Paths.PICTURE_PATH + "/" + filename);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        String path = "file:" + imageFile.getAbsolutePath();
        Log.i(TAG, "Path is " + path);
        return imageFile;
    }

    /**
     * Returns false when there is no temp file or when compressing throws. On success the temp
     * file is deleted so that the next capture starts fresh.
     */
    public static boolean compressAndSaveTempFile(Context context, int idListeneintrag) {
        final File tempImage = new File(Util.tempFilePath);
        if (tempImage.exists()) {
            try {
                compressAndSaveImage(tempImage, idListeneintrag, context);
                tempImage.delete();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The target file is cleared before decoding. A file that cannot be decoded shows a toast and
     * writes nothing, but the target file is still registered in the image cache.
     */
    public static void compressAndSaveImage(File tempFile, int idListeneintrag, Context context) throws IOException {
        if (tempFile.exists()) {
            File imageFile = createImageFile(idListeneintrag);
            long size = tempFile.length() / 1024;
            Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
            if (bitmap == null) {
                Toast.makeText(context, R.string.error_occured, Toast.LENGTH_SHORT).show();
            } else {
                OutputStream out = context.getContentResolver().openOutputStream(Uri.fromFile(imageFile));
                // Scale images above about 1000 KB down to roughly that size
                double maxSize = 1000;
                // Sizes are in KB. Both sides are scaled by the square root of the ratio, so the
                // pixel count shrinks by about the ratio. Example: 4000 KB gives a factor of 0.5,
                // turning 4000×3000 into 2000×1500. JPEG quality 90 then applies at every size.
                if (maxSize < size) {
                    double compressFactor = Math.sqrt(maxSize / size);
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * compressFactor), (int) (bitmap.getHeight() * compressFactor), false);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
            ImageCache.getInstance().addOneFile(idListeneintrag, imageFile);
        }
    }

    /**
     * Sets or clears only the strike-through bit, and leaves the view's other paint flags
     * unchanged.
     */
    public static void strikeThrough(TextView textView, boolean strikeThrough) {
        if (strikeThrough) {
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            textView.setPaintFlags(textView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
    }

    // Modes 0, 3, 7 and 765 count as recipe modes
    public static boolean isRecipeMode(int mode) {
        return mode == Constants.MODE_RECIPE || mode == Constants.REQUEST_SELECT_RECIPE || mode == Constants.REQUEST_SELECT_RECIPE_CATEGORY || mode == Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS;
    }

    /**
     * Adds 0.5 and lets the int cast truncate, so 1.236 gives 124 hundredths, which is 1.24. The
     * cast truncates toward zero, so -1.236 gives -1.23. Values above about 21474836 reach the int
     * limit and clamp.
     */
    public static double round(double d) {
        return (int) (d * 100 + 0.5) / 100.0;
    }
}
