/*
 * Runs one piece of database work on a freshly opened writable database and closes it afterwards.
 * Because the database is opened through Database, any pending creation or upgrade runs before the
 * action sees it.
 */
package de.aldara.simpleshoppinglist.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class OneTimeDbAction {

    private Context context;

    public OneTimeDbAction(Context context) {
        this.context = context;
    }

    public void perform(Action action) {
        Database db = new Database(context);
        SQLiteDatabase database = db.getWritableDatabase();
        action.perform(database);
        database.close();
        db.close();
    }

    public interface Action {

        void perform(SQLiteDatabase db);
    }
}
