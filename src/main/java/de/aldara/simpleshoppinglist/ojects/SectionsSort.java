/*
 * Represents one SectionsWeights row, which pairs a section name of one list (ID_List) with an
 * integer Weight. Objects are read from a cursor or built from values, inserted to obtain an id,
 * and later updated by that id. equals and hashCode compare all four fields.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Objects;

public class SectionsSort {
    private int id;
    private int listId;
    private String section;
    private int weight;

    public SectionsSort(Cursor cursor) {
        this.id = cursor.getInt(cursor.getColumnIndex("ID"));
        this.listId = cursor.getInt(cursor.getColumnIndex("ID_List"));
        // readString turns a null Section into "", so objects built from a cursor always have a
        // non-null section. equals relies on this when it calls section.equals.
        this.section = readString(cursor, "Section");
        this.weight = cursor.getInt(cursor.getColumnIndex("Weight"));
    }

    public SectionsSort(int listId, String section, int weight) {
        this.listId = listId;
        this.section = section;
        this.weight = weight;
    }

    public String readString(Cursor cursor, String key){
        String result = cursor.getString(cursor.getColumnIndex(key));
        if (result == null)
            result = "";

        return result;
    }

    public void updateInDatabase(SQLiteDatabase db){
        // The id is written into the filter as a quoted literal, for example `ID`='7'.
        String filter = "`ID`='"+ id + "'";
        db.update("SectionsWeights", getContentValues(), filter, null);
    }

    public void insertIntodatabase(SQLiteDatabase db){
        // insert returns -1 on failure, and that value would then become the filter id.
        id = (int)db.insert("SectionsWeights", null, getContentValues());
    }

    private ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        result.put("ID_List", listId);
        result.put("Section", section);
        result.put("Weight", weight);

        return result;
    }


    /**
     * Two objects are equal only when id, listId, weight and section all match. A new object with
     * the default id 0 therefore differs from the stored row it was inserted as until insert sets
     * its id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SectionsSort that = (SectionsSort) o;

        if (id != that.id) return false;
        if (listId != that.listId) return false;
        if (weight != that.weight) return false;
        return section.equals(that.section);
    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, which keeps the equals/hashCode
        // contract.
        return Objects.hash(id, listId, section, weight);
    }

    @Override
    public String toString() {
        // For example, id 3, section "Dairy" and weight 10 give "3: Dairy (10)".
        return id + ": " + section +" ("+weight+")";
    }

    public int getId() {
        return id;
    }

    public int getListId() {
        return listId;
    }

    public String getSection() {
        return section;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
