/*
 * Maps rows of the RecipeListMappings table to objects, and each object owns an ordered list of
 * RecipeListSubMapping children. getAllForRecipeList loads the parent rows for one recipe list,
 * sorted by OrderInt, and closes that cursor. It then runs one joined query per parent to fill
 * that parent's subMappings. insertIntoDatabase stores the generated row id, and delete and update
 * use that id as their filter, so they reach the row only once insert or the cursor constructor
 * has set it.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecipeListMapping {

    private int recipeListId;
    private String name;
    private int orderInt;
    private int id;
    /**
     * Filled only by getAllForRecipeList. The getter hands out this same list, so changes made
     * through it show up in the object, but insert, update and delete never write sub mappings.
     */
    private List<RecipeListSubMapping> subMappings = new ArrayList<>();

    public RecipeListMapping(int recipeListId, String name, int orderInt) {
        this.recipeListId = recipeListId;
        this.name = name;
        this.orderInt = orderInt;
    }

    /**
     * Columns are looked up by name, so the query must select ID, OrderInt, ID_RecipeList and
     * Description. Description becomes name, and subMappings starts empty.
     */
    public RecipeListMapping(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.orderInt = cursor.getInt(cursor.getColumnIndex("OrderInt"));
        this.recipeListId = cursor.getInt(cursor.getColumnIndex("ID_RecipeList"));
        this.name = cursor.getString(cursor.getColumnIndex("Description"));
    }

    public static List<RecipeListMapping> getAllForRecipeList(SQLiteDatabase db, int recipeListId){
        // Ascending OrderInt here fixes the order of the returned list.
        Cursor cursor = db.rawQuery("SELECT * FROM `RecipeListMappings` WHERE `ID_RecipeList`=" + recipeListId + " ORDER BY `OrderInt` ASC", null);
        List<RecipeListMapping> result = new ArrayList<>();
        while (cursor.moveToNext()){
            result.add(new RecipeListMapping(cursor));
        }
        // This first cursor is closed before the per-mapping queries reuse the variable, so only
        // one cursor is open at a time.
        cursor.close();
        for (RecipeListMapping recipeListMapping: result){
            // The LEFT JOIN keeps sub mappings that have no matching entry, because Entries.state
            // is then null and passes the filter. Rows whose entry has a state other than 1 are
            // dropped. The RecipeName alias fills RecipeListSubMapping.recipeName.
            cursor = db.rawQuery("SELECT RecipeListSubMappings.*, Entries.Description AS RecipeName FROM RecipeListSubMappings LEFT JOIN Entries ON RecipeListSubMappings.ID_Entry = Entries.ID" +
                    " WHERE (Entries.state = 1 OR Entries.state is null) AND RecipeListSubMappings.ID_RecipeListMapping=" + recipeListMapping.getId() + " ORDER BY `OrderInt`", null);
            while (cursor.moveToNext()){
                RecipeListSubMapping subMapping = new RecipeListSubMapping(cursor);
                recipeListMapping.subMappings.add(subMapping);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * ID is left out, so insert lets the database assign it and update never changes it.
     */
    private ContentValues getContentValues(){
        ContentValues result = new ContentValues();
        result.put("ID_RecipeList", recipeListId);
        result.put("Description", name);
        result.put("OrderInt", orderInt);
        return result;
    }

    public void delete(SQLiteDatabase db){
        String filter = "`ID`="+ id;
        db.delete("RecipeListMappings", filter, null);
    }

    public void insertIntoDatabase(SQLiteDatabase db){
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. A failed insert leaves
        // id at -1, so later update or delete calls match no row.
        id = (int)db.insert("RecipeListMappings", null, getContentValues());
    }

    public void update(SQLiteDatabase db){
        String filter = "`ID`="+ id;
        db.update("RecipeListMappings", getContentValues(), filter, null);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderInt() {
        return orderInt;
    }

    public int getRecipeListId() {
        return recipeListId;
    }

    public List<RecipeListSubMapping> getSubMappings() {
        return subMappings;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderInt(int orderInt) {
        this.orderInt = orderInt;
    }
}
