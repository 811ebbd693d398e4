/*
 * Pulls a shared list's remote changes into the local database. It finds the local list whose
 * RemoteKey or RemoteKey2 equals the key, then posts that list's entries as short JSON, together
 * with the key, to the sync-down endpoint. The endpoint answers with a JSON array of entries. Each
 * returned entry either updates the local entries with the same remoteid in that list or is
 * inserted as a new synced entry. The outcome goes to the executer as SYNC_DOWN, with an exception
 * message in message on failure.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.ojects.InvalidKeyException;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListDownSyncer extends AsyncTask<String, String, AsyncTaskResults> {

    private static final String TAG = "ListSyncer";

    private AsyncTaskExecuter executer;
    private String remoteKey;
    private String message = "";

    /**
     * The key must start with r or w, otherwise InvalidKeyException is thrown; a null key throws
     * NullPointerException at startsWith.
     */
    public ListDownSyncer(AsyncTaskExecuter executer, String remoteKey) throws InvalidKeyException {
        this.executer = executer;
        this.remoteKey = remoteKey;
        if (!(remoteKey.startsWith("r") || remoteKey.startsWith("w"))) {
            throw new InvalidKeyException("");
        }
    }

    @Override
    protected AsyncTaskResults doInBackground(String... strings) {
        Log.i(TAG, "Start Sync down");
        Database db = new Database(executer.getContext());
        SQLiteDatabase writeableDb = db.getWritableDatabase();

        Cursor listCursor = writeableDb.rawQuery("SELECT * FROM `Lists` WHERE `RemoteKey`=? OR `RemoteKey2`=?", new String[]{remoteKey, remoteKey});
        // If no list has this key, the task ends with PARAMETER_ERROR after closing the cursor and
        // the database.
        if (listCursor.moveToFirst()) {
            int listId = listCursor.getInt(listCursor.getColumnIndex("ID"));
            listCursor.close();

            Cursor entriesCursor = writeableDb.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`='" + listId + "'", null);
            List<JSONObject> jsonObjectList = new ArrayList<>();

            if (entriesCursor.moveToFirst()) {
                do {
                    // Entries whose JSON conversion fails are left out of the upload rather than
                    // aborting it.
                    ListEntry entry = new ListEntry(entriesCursor);
                    try {
                        jsonObjectList.add(entry.getAsJsonObjectShort());
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } while (entriesCursor.moveToNext());
            }

            JSONArray jsonArray = new JSONArray(jsonObjectList);
            String jsonString = jsonArray.toString();
            Log.i(TAG, "jsonString=" + jsonString);

            ContentValues values = new ContentValues();
            values.put(Constants.REMOTE_KEY_KEY, remoteKey);
            values.put(Constants.REMOTE_KEY_VALUES, jsonString);

            try {
                String result = OnlineDatabase.contactURL(Constants.API_PHP_SYNC_DOWN, values);

                try {
                    JSONArray resultJsonArray = new JSONArray(result);

                    for (int i = 0; i < resultJsonArray.length(); i++) {
                        JSONObject currentObject = resultJsonArray.getJSONObject(i);
                        // The remoteid lookup is scoped to this list, so the same remote ID in
                        // another list is not touched.
                        Cursor currentCursor = writeableDb.rawQuery("SELECT * FROM `Entries` WHERE `RemoteId`='" + currentObject.getInt("remoteid") + "' AND `ID_List`='" + listId + "'", null);
                        if (!currentCursor.moveToFirst()) {
                            ListEntry entry = new ListEntry(currentObject, listId);
                            entry.loadImage();
                            // Clears stale local picture files for the new entry by calling
                            // loadImage again after each delete until no file is found. The break
                            // ends the loop when a delete fails, since the loop would otherwise
                            // repeat forever.
                            while (entry.hasLocalImage()) {
                                if (entry.getLocalImage().delete()) {
                                    entry.loadImage();
                                } else {
                                    Log.e(TAG, "Could not delete Picture: " + entry.getLocalImage().getAbsolutePath());
                                    break;
                                }
                            }
                            entry.setSynced(true);
                            entry.insertIntoDatabase(writeableDb, false, false, false);
                            Log.i(TAG, "Create new entry " + entry.getId());
                        } else {
                            Log.i(TAG, "Update entry");
                            // Every local row with that remote ID is updated from the same JSON
                            // object.
                            do {
                                ListEntry entry = new ListEntry(currentCursor);
                                entry.updateInDatabaseWithJsonObject(writeableDb, currentObject);
                            } while (currentCursor.moveToNext());
                        }
                        currentCursor.close();
                    }
                } catch (
                        JSONException ex) {
                    ex.printStackTrace();
                    message = ex.getMessage();
                    return AsyncTaskResults.RESPONSE_ERROR;
                }
                return AsyncTaskResults.SUCCESS;
            } catch (
                    Exception ex) {
                message = ex.getMessage();
                ex.printStackTrace();
                return AsyncTaskResults.CONNECTION_ERROR;
            } finally {
                entriesCursor.close();
                writeableDb.close();
                db.close();
            }
        } else {
            listCursor.close();
            writeableDb.close();
            db.close();
            return AsyncTaskResults.PARAMETER_ERROR;
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResults result) {
        super.onPostExecute(result);
        executer.finishedAsyncTask(AsyncTaskTypes.SYNC_DOWN, result, message);
    }

}
