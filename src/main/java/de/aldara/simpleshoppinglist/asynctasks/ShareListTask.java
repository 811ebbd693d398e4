/*
 * Asks the server to share a local list and stores the keys it returns. The list's name is posted
 * to share_list.php, and the JSON reply must contain a "write" key and a "read" key. These are set
 * as the list's RemoteKey and RemoteKey2 and saved to the local database. A failed request yields
 * CONNECTION_ERROR and a malformed reply yields RESPONSE_ERROR. The executer receives the result
 * and message in onPostExecute.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.db.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareListTask extends AsyncTask<String, String, AsyncTaskResults>
{
    private static final String TAG = "ShareListTask";
    private AsyncTaskExecuter executer;
    /**
     * Changed in place, so the caller's object also carries the new keys after the task runs.
     */
    private EntryList list;

    private String message = "";

    public ShareListTask(AsyncTaskExecuter executer, EntryList list)
    {
        this.executer = executer;
        this.list = list;
    }

    @Override
    protected AsyncTaskResults doInBackground(String... params)
    {
        ContentValues pairs = new ContentValues();
        // Only the name is sent; no entries go with it.
        pairs.put("name", list.getName());

        AsyncTaskResults result;

        try
        {
            String response = OnlineDatabase.contactURL("share_list.php", pairs);
            try
            {
                JSONObject object = new JSONObject(response);
                // Both keys are read before the list is changed, so a reply missing either one
                // leaves the list untouched.
                String writeKey = object.getString("write");
                String readKey = object.getString("read");
                Log.i(TAG, "Received keys");

                // The write key goes to RemoteKey and the read key to RemoteKey2; ListUpSyner
                // finds a list by either column.
                list.setRemoteKey(writeKey);
                list.setRemoteKey2(readKey);

                // The database is opened only after the reply has parsed, so a failed request
                // writes nothing locally.
                Database db = new Database(executer.getContext());
                SQLiteDatabase database = db.getWritableDatabase();

                list.updateInDatabase(database, false);

                database.close();
                db.close();

                result = AsyncTaskResults.SUCCESS;
            }catch (JSONException e)
            {
                e.printStackTrace();
                message = e.getMessage();
                result = AsyncTaskResults.RESPONSE_ERROR;
            }

        }catch (Exception e)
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

        executer.finishedAsyncTask(AsyncTaskTypes.SHARE_LIST, result, message);
    }
}
