/*
 * Gives every amount type a sort position from 1 upward, in case-insensitive alphabetical order.
 * It serves as the upgrade action that fills the new SortI column.
 */
package de.aldara.simpleshoppinglist.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FillSortisAction implements DatabaseUpgradeAction {

    private Context context;

    public FillSortisAction(Context context) {
        this.context = context;
    }

    @Override
    public void perform(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT * FROM `AmountTypes` ORDER BY AmountType COLLATE NOCASE ASC", null);
        int sorti = 0;
        while (c.moveToNext()) {
            // Counting starts at 1 because sorti is raised before the first update. For example,
            // g, Kg and ml become 1, 2 and 3 whatever their case.
            sorti++;
            String[] where = new String[]{
                    c.getString(c.getColumnIndex("AmountType"))
            };
            ContentValues cv = new ContentValues();
            cv.put("SortI", sorti);
            // Rows are matched by name, which is the table's primary key, so each update touches
            // exactly one row.
            db.update("AmountTypes", cv, "`AmountType`=?", where);
        }
        c.close();
    }
}
