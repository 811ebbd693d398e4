/*
 * Holds one named timer length in seconds, linked to an entry through ID_Entry, and persists it in
 * the Timers table. It can be built from plain values, from a JSON object whose key names the
 * caller passes in, or from a cursor. insertIntoDatabase stores the generated id that
 * updateInDatabase then filters on.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class TimerPreset {
    private int id;
    private int seconds;
    private int recipeId;

    private String name;


    public TimerPreset(int seconds, int recipeId, String name){
        this.seconds = seconds;
        this.recipeId = recipeId;
        this.name = name;
    }

    /**
     * The caller chooses which JSON keys hold the seconds and the name. getInt and getString throw
     * JSONException when a key is missing or its value cannot be converted. id stays 0 until
     * insert.
     */
    public TimerPreset(JSONObject jsonObject, String nameKey, String secondsKey, int recipeId) throws JSONException{
        seconds = jsonObject.getInt(secondsKey);
        name = jsonObject.getString(nameKey);
        this.recipeId = recipeId;
    }

    public TimerPreset(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.seconds = cursor.getInt(cursor.getColumnIndex("Seconds"));
        this.recipeId = cursor.getInt(cursor.getColumnIndex("ID_Entry"));
        // A null Name column becomes "", so name is never null for objects read from the database.
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        if (name == null)
            name = "";
        this.name = name;
    }

    private ContentValues getContentValues(){
        ContentValues result = new ContentValues();
        result.put("Seconds", seconds);
        result.put("ID_Entry", recipeId);
        result.put("Name", name);
        return result;
    }

    public void insertIntoDatabase(SQLiteDatabase db){
        // insert returns -1 on failure, and updateInDatabase would then match no row.
        id = (int)db.insert("Timers", null, getContentValues());
    }

    public void updateInDatabase(SQLiteDatabase db){
        String filter = "`ID`='"+ id + "'";
        db.update("Timers", getContentValues(), filter, null);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }
}
