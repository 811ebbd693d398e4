/*
 * A step run against an open database during creation or upgrade.
 */
package de.aldara.simpleshoppinglist.util.db;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseUpgradeAction {

    void perform(SQLiteDatabase db);
}
