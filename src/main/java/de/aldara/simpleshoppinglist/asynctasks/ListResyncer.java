/*
 * Asks the server to resync a shared list by calling the resync endpoint with the key appended and
 * no posted values; the reply is ignored. Success means only that contactURL returned, and any
 * exception becomes CONNECTION_ERROR.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.ojects.InvalidKeyException;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;

public class ListResyncer extends AsyncTask<String, String, AsyncTaskResults> {

    private static final String TAG = "ListSyncer";

    private AsyncTaskExecuter executer;
    private String remoteKey;
    private String message = "";

    /**
     * The key follows the same rule as in ListDownSyncer: it must start with r or w.
     */
    public ListResyncer(AsyncTaskExecuter executer, String remoteKey) throws InvalidKeyException {
        this.executer = executer;
        this.remoteKey = remoteKey;
        if (!(remoteKey.startsWith("r") || remoteKey.startsWith("w"))) {
            throw new InvalidKeyException("");
        }
    }

    @Override
    protected AsyncTaskResults doInBackground(String... strings) {
        Log.i(TAG, "Start Sync down");

        ContentValues values = new ContentValues();
        try {
            OnlineDatabase.contactURL(Constants.API_PHP_RESYNC + remoteKey, values);
            return AsyncTaskResults.SUCCESS;
        } catch (Exception ex) {
            return AsyncTaskResults.CONNECTION_ERROR;
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResults result) {
        super.onPostExecute(result);
        // The result is reported as SYNC_DOWN with an empty message, since message is never
        // assigned.
        executer.finishedAsyncTask(AsyncTaskTypes.SYNC_DOWN, result, message);
    }

}
