/*
 * Subscribes to a shared list by key and stores or reactivates it locally. The key and "&isapp=1"
 * are appended to the subscribe URL, and the JSON reply is parsed into an EntryList. Local lists
 * of Type 0 are searched for one whose RemoteId equals the reply's "id". If one exists and is
 * already active under the same key, the result is ALREADY_EXISTS. Otherwise the existing row is
 * given the key and set active, or the incoming list is inserted when no row matches. The executer
 * receives the result and message afterwards.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.db.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeListTask extends AsyncTask<String, String, AsyncTaskResults>
{
    private AsyncTaskExecuter executer;

    private String key;
    private String message = "";

    public SubscribeListTask(AsyncTaskExecuter executer, String key)
    {
        this.executer = executer;
        this.key = key;
    }

    @Override
    protected AsyncTaskResults doInBackground(String... params)
    {
        // Left empty because the key travels in the URL instead.
        ContentValues pairs = new ContentValues();
        AsyncTaskResults result;

        try
        {
            String response = OnlineDatabase.contactURL(Constants.API_PHP_SUBSCRIBE + key + "&isapp=1", pairs);
            try
            {
                JSONObject object = new JSONObject(response);
                // Parsing happens before the database is opened, so a malformed reply leaves local
                // data unchanged.
                EntryList incomingList = new EntryList(object);

                Database db = new Database(executer.getContext());
                SQLiteDatabase database = db.getWritableDatabase();

                // Only rows of Type 0 are matched, by the server id taken from the reply.
                Cursor cursor = database.rawQuery("SELECT * FROM `Lists` WHERE  `Type`='0' AND `RemoteId`='" + object.getInt("id") + "'", null);
                if (cursor.moveToFirst())
                {
                    EntryList existingList = new EntryList(cursor, database);
                    // If the row is active and holds this same key, nothing is written. If it is
                    // in another state or holds a different key, that key is replaced and the
                    // state reset to active. The existing row is reused rather than inserting a
                    // second row with the same RemoteId, and incomingList goes unused on this
                    // path.
                    if (existingList.getState() == Constants.STATE_ACTIVE && existingList.getRemoteKey().equals(key))
                    {
                        result = AsyncTaskResults.ALREADY_EXISTS;
                    } else
                    {
                        existingList.setRemoteKey(key);
                        existingList.setState(Constants.STATE_ACTIVE);
                        existingList.updateInDatabase(database, false);
                        result = AsyncTaskResults.SUCCESS;
                    }

                } else
                {
                    // No local row carries this RemoteId, so the list from the reply is added as
                    // new.
                    incomingList.insertIntoDatabase(database);
                    result = AsyncTaskResults.SUCCESS;
                }

                cursor.close();
                database.close();
                db.close();
            } catch (JSONException e)
            {
                e.printStackTrace();
                message = e.getMessage();
                result = AsyncTaskResults.RESPONSE_ERROR;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            message = e.getMessage();
            result = AsyncTaskResults.CONNECTION_ERROR;
        }

        return result;
    }

    @Override
    protected void onPostExecute(AsyncTaskResults result)
    {
        super.onPostExecute(result);

        executer.finishedAsyncTask(AsyncTaskTypes.SUBSCRIBE_LIST, result, message);
    }
}
