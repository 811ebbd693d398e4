/*
 * Models one list as a row of the Lists table, built from a cursor, from a remote JSON object,
 * from a full JSON export, or from a bare name and type. Entry counts are filled in only by
 * readNumbers, which the cursor and id-based constructors run when given a database. Writes go
 * through getContenvalues, which can clear the synced flag on the object itself before saving.
 * HardDelete removes the list's entries one by one, then its section weights, remaining entries
 * and the list row, in that order.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class EntryList {
    private int id;
    private String name;
    private String lastChange;
    private int numberOfEntries;
    private int checkedEntries;
    /**
     * Stays 0 unless a constructor, createFromFullJson or the cursor sets it.
     */
    private int type = 0;
    private int state;
    private String remoteKey;
    private String remoteKey2;
    private int remoteId;
    private boolean synced;
    private boolean hideInAllList;

    /**
     * Reads the remote form: the JSON "id" becomes remoteId, while id, type, remoteKey2 and synced
     * keep their defaults. The key comes from "key" when present, otherwise "remotekey" is
     * required.
     */
    public EntryList(JSONObject jsonObject) throws JSONException {
        remoteId = jsonObject.getInt("id");
        state = jsonObject.getInt("state");
        lastChange = jsonObject.getString("lastchange");
        name = jsonObject.getString("name");
        if (jsonObject.has("key"))
            remoteKey = jsonObject.getString("key");
        else
            remoteKey = jsonObject.getString("remotekey");
    }

    /**
     * Any null text column becomes "" through readString. Entry counts stay 0 when database is
     * null.
     */
    public EntryList(Cursor c, SQLiteDatabase database) {
        id = c.getInt(c.getColumnIndex("ID"));
        type = c.getInt(c.getColumnIndex("Type"));
        name = readString(c, "Name");
        state = c.getInt(c.getColumnIndex("State"));
        remoteKey = readString(c, "RemoteKey");
        remoteKey2 = readString(c, "RemoteKey2");
        remoteId = c.getInt(c.getColumnIndex("RemoteId"));
        synced = c.getInt(c.getColumnIndex("Synced")) == 1;
        if (remoteKey == null)
            remoteKey = "";
        if (remoteKey2 == null)
            remoteKey2 = "";
        lastChange = readString(c, "LastChange");
        if (database != null)
            readNumbers(database, type);
        hideInAllList = c.getInt(c.getColumnIndex("HideInAllList")) == 1;
    }

    /**
     * The type argument is used only to choose which entries readNumbers counts. With id 0 the
     * counts cover all active, non-hidden lists.
     */
    public EntryList(int id, String name, int type, SQLiteDatabase database){
        this.id = id;
        this.name = name;
        readNumbers(database, type);
    }

    /**
     * Gives an unsaved list whose id stays 0 until insertIntoDatabase stores the new row id.
     */
    public EntryList(String name, int type){
        this.name = name;
        this.type = type;
    }

    /**
     * Turns SQL NULL into "", so text fields read from a cursor are never null.
     */
    private String readString(Cursor cursor, String column){
        String temp = cursor.getString(cursor.getColumnIndex(column));
        if (temp == null)
            temp = "";

        return temp;
    }

    /**
     * On top of the base constructor's keys, remoteid, type, remotekey2 and synced are all
     * required; a missing one throws JSONException. Here "id" is the local id.
     */
    public static EntryList createFromFullJson(JSONObject jsonObject) throws JSONException {
        EntryList entryList = new EntryList(jsonObject);

        // Overwrites the remoteId the base constructor took from "id", since this format keeps the
        // remote id under "remoteid".
        entryList.id = jsonObject.getInt("id");
        entryList.remoteId = jsonObject.getInt("remoteid");
        entryList.type = jsonObject.getInt("type");
        entryList.remoteKey2 = jsonObject.getString("remotekey2");
        entryList.synced = jsonObject.getBoolean("synced");

        return entryList;
    }

    /**
     * Writes exactly the keys createFromFullJson reads, so a list survives a round trip;
     * hideInAllList and the entry counts are not included.
     */
    public JSONObject getFullJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", id);
        jsonObject.put("type", type);
        jsonObject.put("name", name);
        jsonObject.put("state", state);
        jsonObject.put("remotekey", remoteKey);
        jsonObject.put("remotekey2", remoteKey2);
        jsonObject.put("lastchange", lastChange);
        jsonObject.put("remoteid", remoteId);
        jsonObject.put("synced", synced);

        return jsonObject;
    }

    /**
     * Runs two COUNT queries over Entries joined to Lists, counting only entries with State 1 and
     * the given type. For a list with 5 such entries, 2 of them checked, numberOfEntries becomes 5
     * and checkedEntries becomes 2.
     */
    private void readNumbers(SQLiteDatabase database, int type){
        if (database != null) {
            Cursor c;
            String where;
            // A nonzero id limits the counts to this list; id 0 sums over every list with State 1
            // that is not hidden from the all-list view.
            if (id != 0)
                where = "`ID_List`='" + id + "'";
            else
                where = "`Lists`.`State`=1 AND `HideInAllList`=0";

            c = database.rawQuery("SELECT COUNT(*) AS X FROM `Entries`, `Lists` WHERE `Entries`.`ID_List`=`Lists`.`ID` AND `Entries`.`State`='1' AND `Type`='" + type + " 'AND " + where, null);
            c.moveToFirst();
            numberOfEntries = c.getInt(c.getColumnIndex("X"));
            c.close();

            c = database.rawQuery("SELECT COUNT(*) AS X FROM `Entries`, `Lists` WHERE `Entries`.`ID_List`=`Lists`.`ID` AND `Entries`.`State`='1' AND `Type`='" + type + " 'AND `Checked`='1' AND " + where, null);
            c.moveToFirst();
            checkedEntries = c.getInt(c.getColumnIndex("X"));
            c.close();
        }
    }

    /**
     * Leaves ID out so an insert lets the database assign it. With resetSynced true, the object's
     * own synced flag is cleared, so the row is written with Synced 0.
     */
    private ContentValues getContenvalues(boolean resetSynced){
        ContentValues cv = new ContentValues();

        if(resetSynced)
            synced = false;

        cv.put("Name", name);
        cv.put("Type", type);
        cv.put("LastChange", lastChange);
        cv.put("RemoteKey", remoteKey);
        cv.put("RemoteKey2", remoteKey2);
        cv.put("RemoteId", remoteId);
        cv.put("State", state);
        cv.put("Synced", synced ? 1 : 0);
        cv.put("HideInAllList", hideInAllList ? 1 : 0);

        return cv;
    }

    private ContentValues getFullContenvalues(boolean resetSynced){
        ContentValues cv = getContenvalues(resetSynced);

        // Adding ID keeps the existing local id when a list is restored, for example from full
        // JSON.
        cv.put("ID", id);

        return cv;
    }

    public void insertIntoDatabase(SQLiteDatabase database){
        insertIntoDatabase(database, true);
    }

    public void insertIntoDatabase(SQLiteDatabase database, boolean resetSynced) {
        // Every insert through this path marks the list active, whatever state it held.
        state = Constants.STATE_ACTIVE;

        // Stores the new row id, which later updates, deletes and the section-sort setup depend
        // on.
        id = (int) database.insert("Lists", null, getContenvalues(resetSynced));
        Util.insertSectionsSorts(id, database);
    }

    public void insertFullyIntoDatabase(SQLiteDatabase database) {
        // Unlike insertIntoDatabase, the state is kept as is and the synced flag is never reset.
        id = (int) database.insert("Lists", null, getFullContenvalues(false));

        Util.insertSectionsSorts(id, database);
    }

    public void updateInDatabase(SQLiteDatabase database, boolean resetSynced){
        // Matches on the local id; a list with id 0 or an id with no row updates nothing.
        database.update("Lists", getContenvalues(resetSynced), "`ID`='" + id + "'", null);
    }

    public void hardDelete(SQLiteDatabase database){
        // Entries are read before any rows are deleted, so each entry can run its own hardDelete
        // first.
        Cursor c = database.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`=?", new String[]{id + ""});
        if (c.moveToFirst()) {
            do {
                ListEntry entry = new ListEntry(c);
                entry.loadImage();
                entry.hardDelete(database, true);

                // Recipe entries also have copies in the ingredient list, found by CopyOf matching
                // the entry id; these are removed too.
                if (type == Constants.TYPE_RECIPE)
                    database.delete("Entries","ID_List=? AND CopyOf=?", new String[]{Constants.INGREDIENT_LIST_ID + "",entry.getId() + ""});
            } while (c.moveToNext());
        }

        c.close();

        // The bulk delete of Entries catches any rows the per-entry deletes left behind, before
        // the list row itself goes.
        database.delete("SectionsWeights", "ID_List=?", new String[]{id + ""});
        database.delete("Entries", "ID_List=?", new String[]{id + ""});
        database.delete("Lists", "ID=?", new String[]{id + ""});
    }

    public boolean isSyncedList() {
        // A list counts as synced-linked if either key is non-empty; remoteKey "" with remoteKey2
        // "abc" gives true.
        return !(remoteKey == null || remoteKey.isEmpty()) || !(remoteKey2 == null || remoteKey2.isEmpty());
    }

    public int getCheckedEntries() {
        return checkedEntries;
    }

    public int getId() {
        return id;
    }

    public String getLastChange() {
        return lastChange;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfEntries() {
        return numberOfEntries;
    }

    public int getRemoteId() {
        return remoteId;
    }

    public String getRemoteKey() {
        return remoteKey;
    }

    public String getRemoteKey2() {
        return remoteKey2;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public boolean isHideInAllList() {
        return hideInAllList;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setHideInAllList(boolean hideInAllList) {
        this.hideInAllList = hideInAllList;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastChange(String lastChange) {
        this.lastChange = lastChange;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public void setRemoteKey(String remoteKey) {
        this.remoteKey = remoteKey;
    }

    public void setRemoteKey2(String remoteKey2) {
        this.remoteKey2 = remoteKey2;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public String toString() {
        // Any place that renders the list as text shows its name.
        return name;
    }
}
