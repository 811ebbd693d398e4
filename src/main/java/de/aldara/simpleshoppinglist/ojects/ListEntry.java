/*
 * Models one row of the Entries table and moves it between a database Cursor, several JSON shapes
 * and ContentValues. An entry can be built from a cursor row, from sync JSON, or from recipe or
 * ingredient JSON, and the getAs...Json methods write the matching shapes back out. Each database
 * write goes through getContentValues, and each insert or update also adds the entry's amount type
 * and section to their lookup tables. Deletion is soft (state 0) or hard (row removed). Both kinds
 * first deal with entries whose CopyOf points at this one, and both may delete the entry's local
 * image file.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.Util;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ListEntry {

    private int id;
    private String description;
    private String section;
    private String note;
    private String link;
    private String cooking;
    private boolean checked;
    /**
     * True once the entry matches the remote side; updateInDatabaseWithJsonObject sets it, and
     * getContentValues(true) clears it before a write.
     */
    private boolean synced;
    private int listId;
    private int remoteId;
    /**
     * 1 marks an active entry and 0 a soft-deleted one: insertIntoDatabase with markActive writes
     * 1, and softDelete writes 0.
     */
    private int state;
    private String lastChange;
    private double amount;
    private String amountType;
    /**
     * updatePersons keeps this at 1 or more wherever it runs; the description-only constructor
     * starts it at 4.
     */
    private int persons;
    private double price;
    private int preparationTime;
    /**
     * ID of the entry this one copies, or 0 when it is not a copy; cleanUpReferences resets it to
     * 0 on copies when the original is deleted.
     */
    private int copyOf;
    private String listName;
    /**
     * Local image file that ImageCache returns for this id; it stays null until loadImage finds
     * one.
     */
    private File image;
    /**
     * File inside Paths.REMOTE_PICTURE_PATH named by remotePicture; loadImage sets it only when
     * that file exists.
     */
    private File remoteImage;
    private int color;
    /**
     * Sort position; a fresh insert sets it to the new row ID.
     */
    private int entryOrder;
    private boolean noScaleForPersons = false;
    private boolean excludeInAddAll = false;
    /**
     * A file name, not a path, resolved against the remote picture folder; the cursor constructor
     * turns null into an empty string.
     */
    private String remotePicture;

    /**
     * Creates an unsaved, unchecked entry with an empty section and 4 persons; id stays 0 until
     * insertIntoDatabase assigns one.
     */
    public ListEntry(String description, int listId) {
        super();
        this.description = description;
        this.listId = listId;
        this.section = "";
        persons=4;
        this.checked = false;
    }

    /**
     * Holds only an ID, so every other field keeps its Java default, such as null strings and 0
     * persons.
     */
    public ListEntry(int id) {
        super();
        this.id = id;
    }

    /**
     * Used for ingredients; persons stays 0 here until setPersons or getAsJsonEntryObject raises
     * it to 1.
     */
    public ListEntry(String description, double amount, String amountType, int listId, String section) {
        super();
        this.description = description;
        this.amount = amount;
        this.amountType = amountType;
        this.section = section;
        this.listId = listId;
    }

    /**
     * Reads the fields that getAsJsonEntryObject writes, plus lastchange; id, copyOf, persons and
     * synced keep their defaults, and any missing required key throws JSONException.
     */
    public ListEntry(JSONObject jsonEntry, int listId) throws JSONException {
        super();
        this.description = jsonEntry.getString("description");
        // A missing section leaves the field null; insertIntoDatabase and getContentValues later
        // write it as an empty string.
        if (jsonEntry.has("section")) this.section = jsonEntry.getString("section");
        this.note = jsonEntry.getString("note");
        this.link = jsonEntry.getString("link");
        this.listId = listId;
        this.checked = jsonEntry.getInt("checked") == 1;
        this.state = jsonEntry.getInt("state");
        this.lastChange = jsonEntry.getString("lastchange");
        this.remoteId = jsonEntry.getInt("remoteid");
        this.amount = jsonEntry.getDouble("amount");
        this.amountType = jsonEntry.getString("amounttype");
        this.price = jsonEntry.getDouble("price");
        // JSON without markcolor gets color 0.
        if (jsonEntry.has("markcolor")) this.color = jsonEntry.getInt("markcolor");
        else color = 0;
    }

    /**
     * Maps one Entries row by column name; the cursor must already be positioned on a row that has
     * every column read here.
     */
    public ListEntry(Cursor cursor) {
        super();
        id = cursor.getInt(cursor.getColumnIndex("ID"));
        description = readString(cursor, "Description");
        listId = cursor.getInt(cursor.getColumnIndex("ID_List"));
        note = readString(cursor, "Note");
        section = readString(cursor, "Section");
        link = readString(cursor, "Link");
        checked = cursor.getInt(cursor.getColumnIndex("Checked")) == 1;
        copyOf = cursor.getInt(cursor.getColumnIndex("CopyOf"));
        synced = cursor.getInt(cursor.getColumnIndex("Synced")) == 1;
        amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
        persons = cursor.getInt(cursor.getColumnIndex("Persons"));
        price = cursor.getDouble(cursor.getColumnIndex("Price"));
        preparationTime = cursor.getInt(cursor.getColumnIndex("PrepTime"));
        cooking = readString(cursor, "Cooking");
        // Raises a stored persons value below 1, such as 0, to 1.
        updatePersons();
        amountType = readString(cursor, "AmountType");
        remoteId = cursor.getInt(cursor.getColumnIndex("RemoteId"));
        state = cursor.getInt(cursor.getColumnIndex("State"));
        lastChange = readString(cursor, "LastChange");
        color = cursor.getInt(cursor.getColumnIndex("MarkColor"));
        entryOrder = cursor.getInt(cursor.getColumnIndex("entry_order"));
        noScaleForPersons = cursor.getInt(cursor.getColumnIndex("NoScaleForPersons")) == 1;
        excludeInAddAll = cursor.getInt(cursor.getColumnIndex("ExcludeInAddAll")) == 1;
        remotePicture = cursor.getString(cursor.getColumnIndex("RemotePicture"));
        if (remotePicture == null) remotePicture = "";
        // Resolves the image files right away, so getAnyImage works without a separate loadImage
        // call.
        loadImage();
    }

    /**
     * Restores the getFullJsonObject shape: the common JSON constructor runs with list 0, then the
     * fields only the full form carries overwrite it, including id and listid.
     */
    public static ListEntry createFromFullJson(JSONObject jsonEntry) throws JSONException {
        ListEntry entry = new ListEntry(jsonEntry, 0);
        entry.id = jsonEntry.getInt("id");
        entry.copyOf = jsonEntry.getInt("copyof");
        entry.listId = jsonEntry.getInt("listid");
        entry.persons = jsonEntry.getInt("persons");
        entry.synced = jsonEntry.getBoolean("synced");
        //entry may come without color:
        if (jsonEntry.has("markcolor")) entry.color = jsonEntry.getInt("markcolor");
        else entry.color = 0;
        return entry;
    }

    /**
     * Builds a recipe entry whose id and listId stay 0; setPersons raises persons to at least 1.
     */
    public static ListEntry createFromRecipeJson(JSONObject jsonRecipe) throws JSONException {
        ListEntry entry = new ListEntry(0);
        entry.setDescription(jsonRecipe.getString("name"));
        entry.setNote(jsonRecipe.getString("note"));
        entry.setLink(jsonRecipe.getString("link"));
        entry.setCooking(jsonRecipe.getString("cooking"));
        entry.setPersons(jsonRecipe.getInt("persons"));
        entry.setPreparationTime(jsonRecipe.getInt("prep_time"));
        //recipe may come without color:
        if (jsonRecipe.has("markcolor")) entry.color = jsonRecipe.getInt("markcolor");
        else entry.color = 0;
        return entry;
    }

    /**
     * Builds an ingredient entry in Constants.INGREDIENT_LIST_ID with an empty section.
     */
    public static ListEntry createFromIngredientJson(JSONObject jsonIngredient) throws JSONException {
        double amount = 0;
        // An amount that is missing or not numeric leaves the amount at 0, so the rest of the
        // ingredient is still read.
        try {
            amount = jsonIngredient.getDouble("amount");
        } catch (Exception e) {
        }
        ListEntry entry = new ListEntry(jsonIngredient.getString("description"), amount, jsonIngredient.getString("amounttype"), Constants.INGREDIENT_LIST_ID, "");
        entry.setLink(jsonIngredient.getString("link"));
        entry.setNote(jsonIngredient.getString("note"));
        if (jsonIngredient.has("markcolor")) entry.color = jsonIngredient.getInt("markcolor");
        else entry.color = 0;
        return entry;
    }

    /**
     * Maps SQL NULL to an empty string, so text fields read through this are never null.
     */
    private String readString(Cursor cursor, String columnName) {
        String value = cursor.getString(cursor.getColumnIndex(columnName));
        if (value == null) value = "";
        return value;
    }


    /**
     * Looks up the local image by entry id, then checks for the remote picture file and creates
     * the remote folder on first use.
     */
    public void loadImage() {
        image = ImageCache.getInstance().getLocalImage(id);

        //check remote image:
        File folder = new File(Paths.REMOTE_PICTURE_PATH);
        // mkdirs runs only when the folder is missing; if it fails, or the path is not a
        // directory, the remote check is skipped.
        if (folder.exists() || folder.mkdirs()) {
            if (folder.isDirectory()) {
                if (!Util.stringNullOrEmpty(getRemotePicture())) {
                    File file = new File(folder, getRemotePicture());
                    if (file.exists() && file.isFile()) {
                        remoteImage = file;
                    }
                }
            }
        }
    }

    private static final String TAG = "ShoppingEntry";

    //forcedNotSynced marks this entry as not synced before building the values
    public ContentValues getContentValues(boolean forcedNotSynced) {
        // Leaves out ID, so the same values serve an insert, where the database assigns the ID,
        // and an update matched by ID.
        ContentValues contentValues = new ContentValues();
        // Clears the field itself, not just the written value, so the object stays unsynced
        // afterwards.
        if (forcedNotSynced) synced = false;
        contentValues.put("Description", description);
        contentValues.put("ID_List", listId);
        contentValues.put("Note", note);
        contentValues.put("Link", link);
        contentValues.put("CopyOf", copyOf);
        contentValues.put("Checked", checked ? 1 : 0);
        contentValues.put("Synced", synced ? 1 : 0);
        contentValues.put("RemoteId", remoteId);
        // A null section is written as an empty string.
        contentValues.put("Section", section == null ? "" : section);
        contentValues.put("LastChange", lastChange);
        contentValues.put("State", state);
        contentValues.put("Amount", amount);
        contentValues.put("PrepTime", preparationTime);
        contentValues.put("AmountType", amountType);
        contentValues.put("Persons", persons);
        contentValues.put("Price", price);
        contentValues.put("Cooking", cooking);
        contentValues.put("MarkColor", color);
        contentValues.put("entry_order", entryOrder);
        contentValues.put("ExcludeInAddAll", excludeInAddAll ? 1 : 0);
        contentValues.put("NoScaleForPersons", noScaleForPersons ? 1 : 0);
        contentValues.put("RemotePicture", remotePicture);
        Log.d(TAG, "Des="+description);
        return contentValues;
    }

    //content values including the ID
    public ContentValues getFullContentValues(boolean forcedNotSynced) {
        // Adds ID on top, for rows that must keep a known ID, as in insertFullyIntoDatabase.
        ContentValues contentValues = getContentValues(forcedNotSynced);
        contentValues.put("ID", id);
        return contentValues;
    }

    /**
     * Holds the fields shared by the entry, ingredient and recipe JSON shapes; the more specific
     * builders add their own keys.
     */
    public JSONObject getAsCommonJsonObject() throws JSONException {
        JSONObject jsonEntry = new JSONObject();
        jsonEntry.put("id", id);
        jsonEntry.put("description", description);
        jsonEntry.put("note", note);
        jsonEntry.put("link", link);
        jsonEntry.put("markcolor", color);
        return jsonEntry;
    }

    public JSONObject getAsJsonEntryObject() throws JSONException {
        // Raises persons to at least 1 first, even though persons is only written by
        // getFullJsonObject, which builds on this method.
        updatePersons();
        JSONObject jsonEntry = getAsCommonJsonObject();
        jsonEntry.put("remoteid", remoteId);
        jsonEntry.put("checked", checked ? 1 : 0);
        jsonEntry.put("state", state);
        jsonEntry.put("amount", amount);
        jsonEntry.put("amounttype", amountType);
        // A null section leaves the key out, because JSONObject.put with a null value removes the
        // name; the JSON constructor copes with that through its has check.
        jsonEntry.put("section", section);
        jsonEntry.put("price", price);
        return jsonEntry;
    }

    public JSONObject getAsJsonIngredientObject() throws JSONException {
        JSONObject jsonEntry = getAsCommonJsonObject();
        jsonEntry.put("amount", amount);
        jsonEntry.put("amounttype", amountType);
        // Unlike the entry shape, the ingredient shape carries the sort position as order.
        jsonEntry.put("order", entryOrder);
        return jsonEntry;
    }

    /**
     * Adds the recipe fields and up to two timers taken from the Timers table for this entry id.
     */
    public JSONObject getAsJsonRecipeObject(SQLiteDatabase database) throws JSONException {
        JSONObject jsonEntry = getAsCommonJsonObject();
        jsonEntry.put("cooking", cooking);
        jsonEntry.put("persons", persons);
        jsonEntry.put("prep_time", preparationTime);
        Cursor cursorTime = database.rawQuery("SELECT * FROM `Timers` WHERE `ID_Entry`='" + id + "'", null);
        // The first two timer rows fill timer1 and timer2, and any further rows are ignored; with
        // only one row, the timer2 keys are left out.
        if (cursorTime.moveToFirst()) {
            jsonEntry.put("timer1s", cursorTime.getInt(cursorTime.getColumnIndex("Seconds")));
            jsonEntry.put("timer1n", cursorTime.getString(cursorTime.getColumnIndex("Name")));
            if (cursorTime.moveToNext()) {
                jsonEntry.put("timer2s", cursorTime.getInt(cursorTime.getColumnIndex("Seconds")));
                jsonEntry.put("timer2n", cursorTime.getString(cursorTime.getColumnIndex("Name")));
            }
        } else {
            jsonEntry.put("timer1s", 0);
            jsonEntry.put("timer1n", "Timer 1");
            jsonEntry.put("timer2s", 0);
            jsonEntry.put("timer2n", "Timer 2");
        }
        cursorTime.close();
        return jsonEntry;
    }

    /**
     * Adds copy, list, persons, sync and lastchange fields to the entry shape; createFromFullJson
     * reads this shape back.
     */
    public JSONObject getFullJsonObject() throws JSONException {
        JSONObject jsonEntry = getAsJsonEntryObject();
        jsonEntry.put("copyof", copyOf);
        jsonEntry.put("listid", listId);
        jsonEntry.put("persons", persons);
        jsonEntry.put("synced", synced);
        jsonEntry.put("lastchange", lastChange);
        return jsonEntry;
    }

    /**
     * Carries only remoteid and lastchange, none of the entry's content.
     */
    public JSONObject getAsJsonObjectShort() throws JSONException {
        JSONObject jsonEntry = new JSONObject();
        jsonEntry.put("remoteid", remoteId);
        jsonEntry.put("lastchange", lastChange);
        return jsonEntry;
    }

    /**
     * Overwrites the content fields from remote JSON, sets synced to true and writes the row;
     * missing markcolor becomes 0 and a missing section becomes an empty string.
     */
    public void updateInDatabaseWithJsonObject(SQLiteDatabase database, JSONObject jsonEntry) throws JSONException {
        description = jsonEntry.getString("description");
        note = jsonEntry.getString("note");
        link = jsonEntry.getString("link");
        amountType = jsonEntry.getString("amounttype");
        amount = jsonEntry.getDouble("amount");
        checked = jsonEntry.getInt("checked") == 1;
        state = jsonEntry.getInt("state");
        lastChange = jsonEntry.getString("lastchange");
        price = jsonEntry.getDouble("price");
        if (jsonEntry.has("markcolor")) this.color = jsonEntry.getInt("markcolor");
        else color = 0;
        if (jsonEntry.has("section")) this.section = jsonEntry.getString("section");
        else section = "";
        synced = true;
        Log.i(TAG, "update with JSON " + description + " " + note + " " + link + " " + checked + " " + state + " " + synced + " " + lastChange);
        // Both flags are false, so this write records no used entry and does not clear the synced
        // flag set just above.
        updateInDatabase(database, false, false);
    }

    /**
     * Passes markActive as true, so new entries are stored with state 1.
     */
    public void insertIntoDatabase(SQLiteDatabase database, boolean saveForOld, boolean markUnsynced) {
        insertIntoDatabase(database, saveForOld, markUnsynced, true);
    }

    public void insertIntoDatabase(SQLiteDatabase database, boolean saveForOld, boolean markUnsynced, boolean markActive) {
        // Keeps section non-null before it reaches the Sections table.
        if (section == null) section = "";
        // With markActive, state is set to 1. softDelete writes 0 to the same field.
        if (markActive) state = 1;
        // SQLiteDatabase.insert returns the new row ID (or -1 on error), which is cast to int and
        // kept as this entry's id.
        id = (int) database.insert("Entries", null, getContentValues(markUnsynced));
        // entryOrder is only known after the insert, so the update that follows stores it; that
        // update also registers the amount type and section.
        entryOrder = id;
        updateInDatabase(database, false, false);

        // Any local image already found for the new ID is deleted, so a new entry starts without
        // one; each pass reloads and deletes until no image is found or a delete fails.
        do {
            loadImage();
        } while (hasLocalImage() && image.delete());
        // Runs last, after the row and its ID exist.
        if (saveForOld) saveForOldEntries(database);
    }

    /**
     * Inserts under the ID the entry already holds, such as one restored by createFromFullJson; no
     * update follows and images are left alone.
     */
    public void insertFullyIntoDatabase(SQLiteDatabase database) {
        id = (int) database.insert("Entries", null, getFullContentValues(false));
        insertAmoutTypeAndSection(database);
    }

    public void updateInDatabase(SQLiteDatabase database, boolean saveForOld, boolean markUnsynced) {
        // Matches the row by this entry's id, so id must be set first, by an insert or a
        // constructor.
        database.update("Entries", getContentValues(markUnsynced), "`ID`='" + id + "'", null);
        if (saveForOld) saveForOldEntries(database);

        // Runs on every update, so each write registers the current amount type and section.
        insertAmoutTypeAndSection(database);
    }

    /**
     * Passes unique as true.
     */
    public void saveForOldEntries(SQLiteDatabase database) {
        saveForOldEntries(database, true);
    }

    /**
     * Copies this entry through UsedEntry; a constraint violation also skips the amount type and
     * section step.
     */
    public void saveForOldEntries(SQLiteDatabase database, boolean unique) {
        UsedEntry usedEntry = new UsedEntry(this);
        try {
            usedEntry.insertIntoDatabase(database, unique);
            insertAmoutTypeAndSection(database);
        } catch (SQLiteConstraintException e) {
        } //there is already a entry in old saved entries
    }

    /**
     * Adds amountType and section to their lookup tables; a SQLiteConstraintException from either
     * insert, such as from a value already stored, is caught, so the existing row keeps its sort
     * position.
     */
    private void insertAmoutTypeAndSection(SQLiteDatabase database) {
        try {
            ContentValues cVSorts = new ContentValues();
            cVSorts.put("AmountType", amountType);
            // A new amount type gets SortI one above the current maximum; for example, a maximum
            // of 5 gives 6.
            Cursor cursor = database.rawQuery("SELECT MAX(SortI) AS X FROM `AmountTypes`", null);
            cursor.moveToFirst();
            cVSorts.put("SortI", cursor.getInt(cursor.getColumnIndex("X")) + 1);
            cursor.close();
            database.insertOrThrow("AmountTypes", null, cVSorts);
        } catch (SQLiteConstraintException e) {
        }

        //also save sections here:
        try {
            ContentValues cVSorts = new ContentValues();
            cVSorts.put("Section", section);
            database.insertOrThrow("Sections", null, cVSorts);
            // Section sort data is added only when the section row was new, because this call is
            // skipped once insertOrThrow throws.
            Util.insertSectionsSorts(section, database);
        } catch (SQLiteConstraintException e) {
        }
    }

    /**
     * Also deletes image files and marks the row unsynced.
     */
    public void softDelete(SQLiteDatabase database) {
        softDelete(database, true, true);
    }

    /**
     * Deals with copies first, removing ingredient copies outright, then deletes this row by ID.
     */
    public void hardDelete(SQLiteDatabase database, boolean hardDeleteImages) {
        cleanUpReferences(database, hardDeleteImages, true);
        database.delete("Entries", "ID=?", new String[]{id + ""});
    }

    /**
     * Keeps the row but with state 0, then cleans up copies, which are soft deleted as well.
     */
    public void softDelete(SQLiteDatabase database, boolean hardDeleteImages, boolean markUnsynced) {
        state = 0;
        updateInDatabase(database, false, markUnsynced);
        cleanUpReferences(database, hardDeleteImages, false);
    }

    /**
     * Visits each entry whose CopyOf is this id: ingredient copies are deleted, hard or soft
     * according to hardDeleteCopies, and other copies are kept with CopyOf reset to 0; this
     * entry's own local image can then be deleted.
     */
    private void cleanUpReferences(SQLiteDatabase database, boolean hardDeleteImages, boolean hardDeleteCopies) {
        //handle copies of this entry:
        Cursor cursor = database.rawQuery("SELECT * FROM `Entries` WHERE `CopyOf`='" + id + "'", null);
        if (cursor.moveToFirst()) {
            do {
                ListEntry copy = new ListEntry(cursor);
                // The keep branch and the soft delete write this reset; a hard delete removes the
                // row instead.
                copy.setCopyOf(0);
                if (copy.getListId() == Constants.INGREDIENT_LIST_ID) { //ingredient --> delete
                    copy.loadImage();
                    if (hardDeleteImages && copy.image != null) copy.image.delete();
                    // Going through hardDelete or softDelete repeats this cleanup for copies of
                    // the copy.
                    if (hardDeleteCopies) copy.hardDelete(database, hardDeleteImages);
                    else copy.softDelete(database, hardDeleteImages, false);
                } else { //keep
                    copy.updateInDatabase(database, false, false);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Reloads so the image field matches the current id before the optional delete.
        loadImage();
        if (hardDeleteImages && image != null) image.delete();
    }

    /**
     * Stores the new value and, given a database, writes it with the row marked unsynced; with
     * null, only the object changes.
     */
    public void setChecked(boolean checked, SQLiteDatabase database) {
        this.checked = checked;
        if (database != null) {
            updateInDatabase(database, false, true);
        }
    }

    public String getNote() {
        return returnString(note);
    }

    public String getLink() {
        return returnString(link);
    }

    /**
     * Needs a loaded image file that still exists on disk.
     */
    public boolean hasLocalImage() {
        return image != null && image.exists();
    }

    /**
     * True whenever a remote picture name is set, whether or not the file is present; getAnyImage
     * is the one that checks the file.
     */
    public boolean hasRemoteImage() {
        return !Util.stringNullOrEmpty(remotePicture);
    }

    public String getDescription() {
        return returnString(description);
    }

    /**
     * Values below 1 are raised to 1, so 0 becomes 1.
     */
    public void setPersons(int persons) {
        this.persons = persons;
        updatePersons();
    }

    /**
     * Maps null to an empty string for the text getters that use it.
     */
    private String returnString(String str) {
        if (str == null) str = "";
        return str;
    }

    /**
     * 0 is the not-a-copy marker, which cleanUpReferences also writes when the original is
     * deleted.
     */
    public boolean isCopy() {
        return this.copyOf != 0;
    }

    private void updatePersons() {
        if (persons < 1) persons = 1;
    }

    public boolean hasAnyImage() {
        return getAnyImage() != null;
    }

    /**
     * Prefers an existing local image, then an existing remote image file, and otherwise returns
     * null.
     */
    public File getAnyImage() {
        return hasLocalImage() ? image : remoteImage!=null && remoteImage.exists() ? remoteImage : null;
    }

    //GETTERS & SETTERS:

    public int getId() {
        return id;
    }

    public boolean isSynced() {
        return synced;
    }

    public int getListId() {
        return listId;
    }

    public String getSection() {
        return this.section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAmountType() {
        return amountType;
    }

    public void setAmountType(String amountType) {
        this.amountType = amountType;
    }

    public int getCopyOf() {
        return copyOf;
    }

    public void setCopyOf(int copyOf) {
        this.copyOf = copyOf;
    }

    public String getListName() {
        // Set only through setListName; no database or JSON method here reads or writes it.
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getCooking() {
        return cooking;
    }

    public void setCooking(String cooking) {
        this.cooking = cooking;
    }

    public File getLocalImage() {
        return image;
    }

    public File getRemoteImage() {
        return remoteImage;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public int getPersons() {
        return persons;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public String getLastChange() {
        return lastChange;
    }

    public void setLastChange(String lastChange) {
        this.lastChange = lastChange;
    }

    public int getState() {
        return state;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPreparationTime() {
        return preparationTime;
    }

    public void setPreparationTime(int preparationTime) {
        this.preparationTime = preparationTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public int getEntryOrder() {
        return entryOrder;
    }

    public void setEntryOrder(int entryOrder) {
        this.entryOrder = entryOrder;
    }

    public boolean isNoScaleForPersons() {
        return noScaleForPersons;
    }

    public void setNoScaleForPersons(boolean noScaleForPersons) {
        this.noScaleForPersons = noScaleForPersons;
    }

    public boolean isExcludeInAddAll() {
        return excludeInAddAll;
    }

    public void setExcludeInAddAll(boolean excludeInAddAll) {
        this.excludeInAddAll = excludeInAddAll;
    }

    public String getRemotePicture() {
        // May be null for entries not built from a cursor.
        return remotePicture;
    }

    public void setRemotePicture(String remotePicture) {
        this.remotePicture = remotePicture;
    }

    public int getRemoteId() {
        return remoteId;
    }
}
