/*
 * Maps a row of the RecipeLists table, holding an ID and a name, with lookups by ID and by part of
 * the name, plus insert, update and delete; id stays 0 until insertIntoDatabase stores the ID the
 * database returns.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecipeList {

    private int id;
    private String name;

    public RecipeList(String name) {
        super();
        this.name = name;
    }

    public RecipeList(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.name = cursor.getString(cursor.getColumnIndex("Name"));
    }

    /**
     * Returns null when no row has this ID.
     */
    public static RecipeList getById(SQLiteDatabase db, int id) {
        Cursor cursor = db.rawQuery("SELECT * FROM `RecipeLists` WHERE `ID`=" + id, null);
        RecipeList list = null;
        if (cursor.moveToFirst()) list = new RecipeList(cursor);
        cursor.close();
        return list;
    }

    public static List<RecipeList> getFiltered(SQLiteDatabase db, String filter) {
        // A null or empty filter becomes %% and matches every row with a non-null name; % or _
        // inside the filter act as LIKE wildcards.
        if (filter == null) filter = "";
        Cursor cursor = db.rawQuery("SELECT * FROM `RecipeLists` WHERE `Name` LIKE ?", new String[]{"%" + filter + "%"});
        List<RecipeList> lists = new ArrayList<RecipeList>();
        while (cursor.moveToNext()) {
            lists.add(new RecipeList(cursor));
        }
        cursor.close();
        return lists;
    }

    private ContentValues getContenvalues() {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        return values;
    }

    public void insertIntoDatabase(SQLiteDatabase db) {
        // Keeps the returned ID so later updates and deletes, which match on id, find the row.
        id = (int) db.insert("RecipeLists", null, getContenvalues());
    }

    public void updateInDatabase(SQLiteDatabase db) {
        // Writes only the name, matched by id.
        db.update("RecipeLists", getContenvalues(), "`ID`=?", new String[]{id + ""});
    }

    public void delete(SQLiteDatabase db) {
        db.delete("RecipeLists", "`ID`=?", new String[]{id + ""});
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
