/*
 * Deletes picture files that no longer belong to an active entry. It gathers the ids of active
 * entries in active lists. It then adds the ids of list-less entries (ID_List -1) whose CopyOf
 * points at such an entry. Finally it removes every file in the picture folder whose name prefix
 * before the first underscore is not one of those ids. ExportAsyncTask runs it before Exporter
 * collects pictures.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class PictureDatabaseIntegrityChecker {

    private static PictureDatabaseIntegrityChecker instance = null;

    private Context context;

    private PictureDatabaseIntegrityChecker(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance that keeps the first Context passed; later calls ignore
     * their argument.
     */
    public static PictureDatabaseIntegrityChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PictureDatabaseIntegrityChecker(context);
        }
        return instance;
    }

    public void checkIntegrityAndFix() {
        Database dbHelper = new Database(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        //get all active entries in active lists
        Set<Integer> validIds = new HashSet<>();
        // State '1' marks an active row in both tables, so an active entry in an inactive list is
        // left out.
        Cursor cursor = db.rawQuery("SELECT `Entries`.`ID` FROM `Entries`, `Lists` WHERE `Lists`.`State`='1' AND `Entries`.`State`='1' AND `Entries`.`ID_List`=`Lists`.`ID`", null);
        if (cursor.moveToFirst()) {
            do {
                validIds.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        //get the entries outside any list (ID_List -1) with their copyOf
        Cursor copiesCursor = null;
        try {
            // Any failure in this block is printed, and the check continues with the ids collected
            // so far.
            copiesCursor = db.rawQuery("SELECT `Entries`.`ID`, `Entries`.`CopyOf` FROM `Entries` WHERE `Entries`.`ID_List`='-1'", null);
            while (copiesCursor.moveToNext()) {
                //check if referenced is valid
                int id = copiesCursor.getInt(copiesCursor.getColumnIndex("ID"));
                int originId = copiesCursor.getInt(copiesCursor.getColumnIndex("CopyOf"));
                // One query per copy checks that its origin is an active entry in an active list;
                // originId is an integer read from the database and concatenated into the SQL.
                Cursor originCursor = db.rawQuery("SELECT `Entries`.`ID` FROM `Entries`, `Lists` WHERE `Entries`.`ID_List` = `Lists`.`ID` AND `Entries`.`ID`='" + originId + "' AND `Entries`.`State`='1' AND `Lists`.`State`='1'", null);
                if (originCursor.moveToFirst()) {
                    //the entry it is a copy of is active => picture will be kept
                    validIds.add(id);
                }
                originCursor.close();
            }
            copiesCursor.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        File path = new File(Paths.PICTURE_PATH);
        if (path.exists() && path.isDirectory()) {
            //List all contained in folder
            File[] files = path.listFiles();
            if (files != null) {
                for (File f : files) {
                    //check if valid
                    try {
                        // The id is the text before the first underscore: "12_a.jpg" yields 12 and
                        // is kept if 12 is valid, while "cover.jpg" fails to parse and is deleted.
                        int id = Integer.parseInt(f.getName().split("_")[0]);
                        if (validIds.contains(id)) {
                            //file is valid
                            continue;
                        }
                    } catch (Exception e) {
                        //name does not start with an entry id
                    }
                    //delete invalid files
                    f.delete();
                }
            }
        }

        db.close();
        dbHelper.close();
    }
}
