/*
 * Restores the app's data from a backup zip read from the given stream, on a background thread.
 * The archive is unpacked into files/decompress/, and its entries are sorted by name into version
 * info, JSON strings, pictures and a database file. Current pictures and data are replaced only if
 * that set matches the declared version. Version 3 backups swap in the whole database file, while
 * versions 1 and 2 clear and refill four tables from JSON. The result is a string resource id
 * handed to the activity's finishedImport on the main thread.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.BackupRestoreActivity;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportAsyncTask extends AsyncTask<String, String, Integer> {

    private static final String TAG = "ImportAsyncTask";
    /**
     * Read once by decompressZip, which also closes it.
     */
    private final InputStream inputStream;
    private BackupRestoreActivity activity;

    public ImportAsyncTask(BackupRestoreActivity activity, InputStream inputStream) {
        this.activity = activity;
        this.inputStream = inputStream;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {

            //decompress stream and get files
            String decompressFolderPath = activity.getFilesDir().getAbsolutePath() + "/decompress/";
            File decompressFolder = new File(decompressFolderPath);
            // The folder is reused between imports, so leftovers from an earlier run are deleted
            // first; otherwise they would be read as part of this backup, and any unknown name
            // would fail validation.
            if (!decompressFolder.exists()) {
                if (!decompressFolder.mkdirs()) {
                    Log.e(TAG, "Error creating folder");
                    return R.string.error_occured;
                }
            } else {
                deleteExistingFiles(decompressFolder);
            }
            decompressZip(decompressFolderPath);
            //check if files are valid
            File[] listFiles = decompressFolder.listFiles();

            String infoText = null;
            String listsString = null;
            String entriesString = null;
            String usedentriesString = null;
            String amountTypesString = null;
            File dbFile = null;
            // Stays -100 when no 01info.txt is present, which then fails the version > 0 test
            // below.
            int version = -100;
            boolean fileValid = true;

            if (listFiles != null) {
                // Each recognised name fills one slot, and only the first line of each text file
                // is read, so every JSON payload must sit on a single line.
                for (File f : decompressFolder.listFiles()) {
                    String name = f.getName();
                    if (name.equals("01info.txt")) {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        infoText = br.readLine();
                        br.close();
                        //check version
                        try {
                            version = Integer.parseInt(infoText);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Log.e(TAG, "Could not read Version");
                            return R.string.error_occured;
                        }
                        // Checked as soon as the info file is seen, so a newer backup is refused
                        // even if other entries would be unknown.
                        if (version > 3) {
                            return R.string.backup_created_from_a_newer;
                        }
                    } else if (name.equals("02lists.txt")) {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        listsString = br.readLine();
                        br.close();
                    } else if (name.equals("03entries.txt")) {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        entriesString = br.readLine();
                        br.close();
                    } else if (name.equals("04usedEntries.txt")) {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        usedentriesString = br.readLine();
                        br.close();
                    } else if (name.equals("05amountTypes.txt")) {
                        BufferedReader br = new BufferedReader(new FileReader(f));
                        amountTypesString = br.readLine();
                        br.close();
                    } else if (name.endsWith(".jpg")) {
                        // copied once the whole backup is known to be valid
                    } else if (name.equals("db.sqlite")) {
                        dbFile = f;
                    } else {
                        Log.e(TAG, "unknown file! " + name);
                        // Any name not matched above marks the whole backup invalid.
                        fileValid = false;
                    }
                }
            }

            // Accepts a backup only when a version was read and no unknown files were seen. It
            // also needs either version 1 or 2 with all five text files present, or version 3 with
            // db.sqlite present. For example, version 3 with db.sqlite but no 02lists.txt passes,
            // while version 2 without 05amountTypes.txt does not.
            if (version > 0 && fileValid && (((version <= 2) && !(infoText == null || listsString == null || entriesString == null || usedentriesString == null || amountTypesString == null)) || (version == 3 && dbFile != null))) {
                Log.i(TAG, "Valid backup file");

                //create picture folder, emptied of the current pictures
                File picturesFolder = new File(Paths.PICTURE_PATH);
                if (!picturesFolder.exists()) {
                    if (!picturesFolder.mkdirs()) {
                        Log.e(TAG, "Error creating pictures folder");
                    }
                } else {
                    // Existing pictures are deleted only after validation has passed, so a
                    // rejected backup leaves them untouched.
                    File[] existingPictures = picturesFolder.listFiles();
                    if (existingPictures != null) {
                        for (File f : existingPictures) {
                            f.delete();
                        }
                    }
                }
                // listFiles is non-null here, because a null listing leaves version at -100 and
                // fails the check above; pictures are copied flat under their archive names.
                for (File f : listFiles) {
                    String name = f.getName();
                    if (name.endsWith(".jpg")) {
                        Log.i(TAG, "Copy pic " + name);
                        File destFile = new File(Paths.PICTURE_PATH + "/" + name);
                        FileInputStream input = new FileInputStream(f);
                        FileOutputStream output = new FileOutputStream(destFile);
                        IOUtils.copy(input, output);
                        input.close();
                        output.close();
                    }
                }

                //open db
                Database dbHelper = new Database(activity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                //restore
                try {
                    if (version > 2) {
                        if (version == 3) {
                            //replace the whole database file
                            db.close();
                            // Both the connection and the helper are closed before the file is
                            // overwritten, so no open handle keeps using the old database.
                            dbHelper.close();
                            restoreCompleteDatabase(dbFile);
                            // Temporary files are removed only on success; an early error return
                            // leaves them, and the next import clears them at the start.
                            deleteExistingFiles(decompressFolder);
                            ImageCache.getInstance().refresh();
                            return R.string.restore_successful;
                        } else {
                            return R.string.backup_created_from_a_newer;
                        }
                    } else {
                        // Lists, Entries, UsedEntries and AmountTypes are restored in that order,
                        // each clearing its table first and followed by a testQuery on the table
                        // just filled.
                        restoreLists(listsString, db);
                        dbHelper.testQuery("SELECT * FROM `Lists`");
                        restoreEntries(entriesString, db);
                        dbHelper.testQuery("SELECT * FROM `Entries`");
                        restoreUsedEntries(usedentriesString, db);
                        dbHelper.testQuery("SELECT * FROM `UsedEntries`");
                        restoreAmountTypes(amountTypesString, db);
                        dbHelper.testQuery("SELECT * FROM `AmountTypes`");
                        ImageCache.getInstance().refresh();
                    }
                } catch (NumberFormatException | JSONException e) {
                    e.printStackTrace();
                    db.close();
                    dbHelper.close();
                    return R.string.error_occured;
                }
                //close
                db.close();
                dbHelper.close();
                deleteExistingFiles(decompressFolder);
                return R.string.restore_successful;

            } else {
                return R.string.error_occured;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return R.string.error_occured;
        }
    }

    /**
     * Overwrites the app's database file (databases/ShoppingList, beside the files directory) with
     * the extracted copy. The old file must be absent or deletable; otherwise the IOException
     * reaches doInBackground's handler and the import reports an error.
     */
    private void restoreCompleteDatabase(File tmpDBFile) throws IOException {
        //delete local db
        File db = new File(activity.getFilesDir().getParentFile().getAbsolutePath() + "/databases/ShoppingList");
        //copy
        if (!db.exists() || db.delete()) {
            FileInputStream input = new FileInputStream(tmpDBFile);
            FileOutputStream output = new FileOutputStream(db);
            IOUtils.copy(input, output);
            input.close();
            output.close();
        } else {
            Log.e(TAG, "Could not delete old db file");
            throw new IOException();
        }

    }

    private void restoreUsedEntries(String usedEntriesString, SQLiteDatabase db) throws JSONException {
        // A where clause of "1" is always true in SQLite, so every row is removed before the
        // backup's names are inserted.
        db.delete("UsedEntries", "1", null);
        JSONArray usedEntriesArray = new JSONArray(usedEntriesString);
        for (int i = 0; i < usedEntriesArray.length(); i++) {
            // Each array element must be an object with a "name" string; a missing key throws
            // JSONException and aborts the restore.
            String s = usedEntriesArray.getJSONObject(i).getString("name");
            ContentValues cv = new ContentValues();
            cv.put("Name", s);
            db.insert("UsedEntries", null, cv);
        }
    }

    private void restoreAmountTypes(String amountTypesString, SQLiteDatabase db) throws JSONException {
        // Each JSON object may carry an amounttype, a section or both, feeding the AmountTypes and
        // Sections tables respectively, and objects with neither key are skipped. Only AmountTypes
        // is cleared beforehand.
        db.delete("AmountTypes", "1", null);
        JSONArray amountTypesArray = new JSONArray(amountTypesString);
        for (int i = 0; i < amountTypesArray.length(); i++) {
            //obtain amounttype
            String s = null;
            JSONObject jsonObject = amountTypesArray.getJSONObject(i);
            if (jsonObject.has("amounttype")) {
                s = jsonObject.getString("amounttype");
                ContentValues cv = new ContentValues();
                cv.put("AmountType", s);
                db.insert("AmountTypes", null, cv);
            }
            if (jsonObject.has("section")) {
                s = jsonObject.getString("section");
                ContentValues cv = new ContentValues();
                cv.put("Section", s);
                db.insert("Sections", null, cv);
            }
        }
    }

    /**
     * Removes only the folder's direct children; a failed deletion is logged and the loop carries
     * on.
     */
    private void deleteExistingFiles(File folder) {
        // delete all files in the folder
        if (folder.listFiles() != null) {
            for (File f : folder.listFiles()) {
                boolean rs = f.delete();
                if (!rs) {
                    Log.e(TAG, "Error deleting file");
                }
            }
        }
    }

    private void decompressZip(String targetFolder) throws IOException {
        ZipInputStream zipIn = new ZipInputStream(inputStream);
        ZipEntry entry;
        final int bufferSize = 4096;
        byte[] bytesIn = new byte[bufferSize];
        int read;
        // Canonical paths resolve "..", so an entry such as "../x" maps to files/x, which does not
        // start with the decompress path and is skipped. The trailing separator keeps a sibling
        // such as decompress2/ from matching.
        String targetCanonical = new File(targetFolder).getCanonicalPath() + File.separator;
        while ((entry = zipIn.getNextEntry()) != null) {
            String filePath = targetFolder + entry.getName();
            Log.i(TAG, "Decompress " + entry.getName());
            //skip entries that would be written outside the target folder
            if (!new File(filePath).getCanonicalPath().startsWith(targetCanonical)) {
                Log.e(TAG, "Skipping invalid entry " + entry.getName());
                zipIn.closeEntry();
                continue;
            }
            // Entries are written directly under the target folder, and no parent directories are
            // created for names containing slashes.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            while ((read = zipIn.read(bytesIn)) != -1) {
                fileOutputStream.write(bytesIn, 0, read);
            }
            fileOutputStream.close();
            zipIn.closeEntry();
        }
        // Closes both the zip wrapper and the stream passed to the constructor.
        zipIn.close();
        inputStream.close();
    }

    private void restoreEntries(String entriesString, SQLiteDatabase db) throws JSONException {
        Log.i(TAG, "Restore Entries");
        db.delete("Entries", "1", null);
        JSONArray entriesArray = new JSONArray(entriesString);
        for (int i = 0; i < entriesArray.length(); i++) {
            JSONObject jsonObject = entriesArray.getJSONObject(i);
            // ListEntry rebuilds the entry from its full JSON form and inserts it itself through
            // this connection.
            ListEntry entry = ListEntry.createFromFullJson(jsonObject);
            entry.insertFullyIntoDatabase(db);
        }
    }

    private void restoreLists(String listsString, SQLiteDatabase db) throws JSONException {
        Log.i(TAG, "Restore Lists from ListsString=" + listsString);
        //clear db lists
        db.delete("Lists", "1", null);
        JSONArray listsArray = new JSONArray(listsString);
        //create lists
        for (int i = 0; i < listsArray.length(); i++) {
            JSONObject list = listsArray.getJSONObject(i);
            EntryList entryList = EntryList.createFromFullJson(list);
            Log.i(TAG, "Restore list " + entryList.getId());
            entryList.insertFullyIntoDatabase(db);
        }

    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        activity.finishedImport(result);
    }

}
