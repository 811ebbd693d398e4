/*
 * Maps one row of RecipeListSubMappings, a child of a RecipeListMapping that is ordered by
 * OrderInt and carries an ID_Entry reference and free text. Rows are read through the joined query
 * in RecipeListMapping.getAllForRecipeList, which also supplies the RecipeName alias. Inserting
 * stores the generated id, and update and delete then filter on that id.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class RecipeListSubMapping {
    private int recipeListMappingId;
    private int recipeId;
    private String freeText;
    private int orderInt;
    private int id;

    //not stored, filled from the joined entry description
    private String recipeName;

    public RecipeListSubMapping(int recipeListMappingId, int recipeId, String freeText, int orderInt){
        this.recipeListMappingId = recipeListMappingId;
        this.recipeId = recipeId;
        this.freeText = freeText;
        this.orderInt = orderInt;
    }

    /**
     * Needs a RecipeName column in addition to the table's own columns, as the joined query in
     * RecipeListMapping provides. A plain SELECT on this table alone lacks it.
     */
    public RecipeListSubMapping(Cursor cursor){
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.orderInt = cursor.getInt(cursor.getColumnIndex("OrderInt"));
        this.recipeListMappingId = cursor.getInt(cursor.getColumnIndex("ID_RecipeListMapping"));
        this.recipeId = cursor.getInt(cursor.getColumnIndex("ID_Entry"));
        this.freeText = cursor.getString(cursor.getColumnIndex("FreeText"));
        this.recipeName = cursor.getString(cursor.getColumnIndex("RecipeName"));
    }

    /**
     * recipeName is not a table column, so it is left out. ID is also left out so the database
     * assigns it.
     */
    private ContentValues getContentValues(){
        ContentValues result = new ContentValues();
        result.put("ID_RecipeListMapping", recipeListMappingId);
        result.put("ID_Entry", recipeId);
        result.put("OrderInt", orderInt);
        result.put("FreeText", freeText);
        return result;
    }

    public void delete(SQLiteDatabase db){
        String filter = "`ID`="+ id;
        db.delete("RecipeListSubMappings", filter, null);
    }

    public void insertIntoDatabase(SQLiteDatabase db){
        // A failed insert returns -1, which becomes the id used by update and delete.
        id = (int)db.insert("RecipeListSubMappings", null, getContentValues());
    }

    public void update(SQLiteDatabase db){
        String filter = "`ID`="+ id;
        db.update("RecipeListSubMappings", getContentValues(), filter, null);
    }

    public String getFreeText() {
        return freeText;
    }

    public int getId() {
        return id;
    }

    public int getOrderInt() {
        return orderInt;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public int getRecipeListMappingId() {
        return recipeListMappingId;
    }

    public String getRecipeName() {
        return recipeName;
    }

    /**
     * Lets a caller aim update or delete at an existing row without reading it from a cursor or
     * inserting it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setOrderInt(int orderInt) {
        this.orderInt = orderInt;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public void setRecipeListMappingId(int recipeListMappingId) {
        this.recipeListMappingId = recipeListMappingId;
    }

    public void setRecipeName(String recipeName) {
        this.recipeName = recipeName;
    }
}
