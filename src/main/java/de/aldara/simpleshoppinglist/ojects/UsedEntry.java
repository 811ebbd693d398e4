/*
 * Keeps a snapshot of an entry's name, section, amount, unit, price and note in the UsedEntries
 * table, with Name as the lookup key. Objects are built from a ListEntry or read back from a
 * cursor. By default, insertIntoDatabase first deletes rows with the same name, so one row per
 * name remains. updateInDatabase overwrites every row with a matching name. No row id is tracked.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UsedEntry {
    private String name;
    private String section;
    private double amount;
    private String amountType;
    private double pricePerUnit;
    private String note;

    /**
     * Only note is replaced by "" when null. The other strings are taken exactly as the ListEntry
     * getters return them.
     */
    public UsedEntry(ListEntry listEntry){
        this.name = listEntry.getDescription();
        this.section = listEntry.getSection();
        this.amount = listEntry.getAmount();
        this.amountType = listEntry.getAmountType();
        this.pricePerUnit = listEntry.getPrice();
        this.note = listEntry.getNote();
        if (this.note == null) {
            this.note = "";
        }
    }

    /**
     * Name, Section and AmountType pass through readString, which turns null into "". Note gets
     * the same treatment inline, and the numeric columns are read with getDouble.
     */
    public UsedEntry(Cursor cursor){
        this.name = readString(cursor, "Name");
        this.section = readString(cursor, "Section");
        this.amountType = readString(cursor, "AmountType");
        this.amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
        this.pricePerUnit = cursor.getDouble(cursor.getColumnIndex("PricePerUnit"));
        this.note = cursor.getString(cursor.getColumnIndex("Note"));
        if (this.note == null) {
            this.note = "";
        }
    }

    private String readString(Cursor cursor, String key){
        String result = cursor.getString(cursor.getColumnIndex(key));
        if (result == null)
            result = "";

        return result;
    }

    private ContentValues getContentValues(){
        ContentValues result = new ContentValues();

        result.put("Name", name);
        result.put("Section", section);
        result.put("Amount", amount);
        result.put("AmountType", amountType);
        result.put("PricePerUnit", pricePerUnit);
        result.put("Note", note);

        return result;
    }

    /**
     * With deleteExisting false, a second row with the same name can be added. Later updates by
     * name then change all such rows.
     */
    public void insertIntoDatabase(SQLiteDatabase db, boolean deleteExisting){
        if (deleteExisting){
            //delete the old values in the table if there are any
            db.delete("UsedEntries", "`Name`=?", new String[]{this.name});
        }
        //insert new values
        db.insert("UsedEntries", null, getContentValues());
    }

    /**
     * Defaults to replacing any existing rows with the same name.
     */
    public void insertIntoDatabase(SQLiteDatabase db){
        insertIntoDatabase(db, true);
    }

    public void updateInDatabase(SQLiteDatabase db){
        // Name serves as both the filter and a written value, so an update can never rename an
        // entry. It changes every row with that name.
        String updateString = "`Name`=?";
        String[] updateArgs = new String[]{this.getName()};
        db.update("UsedEntries", this.getContentValues(), updateString, updateArgs);
    }

    public double getAmount() {
        return amount;
    }

    public String getAmountType() {
        return amountType;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public double getPricePerUnit() {
        return pricePerUnit;
    }

    public String getSection() {
        return section;
    }
}
