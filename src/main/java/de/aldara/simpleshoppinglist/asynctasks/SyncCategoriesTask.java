/*
 * Syncs Lists rows of Type 1 and State 1 that have a positive RemoteId with a remote categories
 * service in both directions. doInBackground opens one writable database and runs syncDown and
 * then syncUp on it. It closes the database in finally and reports true only if both return
 * without an exception. syncDown fetches all categories for the stored keys and adopts the
 * server's name and timestamp where they are newer. syncUp then sends the name of each row still
 * marked unsynced and stores the server's reply. onPostExecute passes the outcome to the callback.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.CategoriesService;
import de.aldara.simpleshoppinglist.util.api.model.CategoriesReponse;
import de.aldara.simpleshoppinglist.util.api.model.CategoryResponse;
import de.aldara.simpleshoppinglist.util.api.model.CreateCategoryRequest;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SyncCategoriesTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Created once per task instance and shared by syncDown and syncUp.
     */
    private final CategoriesService api = ApiFactory.create(CategoriesService.class);
    private final Context context;
    private final AsyncTaskFinished<Boolean> finishedCallback;

    public SyncCategoriesTask(Context context, AsyncTaskFinished<Boolean> finishedCallback) {
        this.context = context;
        this.finishedCallback = finishedCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Database db = new Database(context);
        SQLiteDatabase database = db.getWritableDatabase();

        try {
            syncDown(database);
            syncUp(database);
            return true;
        } catch (Exception e) {
            // Any exception, including the RuntimeException rethrown by syncDown, becomes false;
            // no message is passed on.
            return false;
        } finally {
            database.close();
            db.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        finishedCallback.finished(success);
    }

    private void syncDown(SQLiteDatabase database) {
        Cursor cursor = database.rawQuery("SELECT RemoteKey, `ID` FROM Lists WHERE Type=? AND RemoteId > 0 AND State=?", new String[]{"1", "1"});
        List<String> keys = new ArrayList<>();
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndex("RemoteKey"));
            // A row without a key has its RemoteId reset to 0. This drops it from this query and
            // from syncUp's RemoteId > 0 filter, including in this same run.
            if (!Util.stringNullOrEmpty(key)) {
                keys.add(key);
            } else {
                ContentValues values = new ContentValues();
                values.put("RemoteId", 0);
                database.update("Lists", values, "ID=?", new String[]{"" + cursor.getInt(cursor.getColumnIndex("ID"))});
            }
        }
        cursor.close();

        // When no row has a key, the request is skipped.
        if (keys.isEmpty()) {
            return;
        }

        try {
            // All keys go in one call; execute() blocks, which is acceptable here because this
            // runs off the UI thread.
            Response<CategoriesReponse> response = api.getCategories(keys).execute();
            // A non-successful HTTP status throws nothing, so syncDown returns normally and syncUp
            // still runs.
            if (response.isSuccessful()) {
                for (CategoryResponse category : response.body().getCategories()) {
                    // Categories whose state is not 1 are not applied locally.
                    if (category.getState() == 1) {
                        Cursor c = database.rawQuery("SELECT * FROM `Lists` WHERE `Type`='1' AND `RemoteId`=?", new String[]{"" + category.getId()});
                        if (c.moveToNext()) {
                            EntryList list = new EntryList(c, null);
                            // The stamps are compared as strings, which follows time order only
                            // when both use the same fixed-width format. If the local stamp sorts
                            // first, the server's name and stamp replace the local ones. If the
                            // stamps are equal or the local one sorts later, the local name is
                            // kept and still sent by syncUp.
                            if (list.getLastChange().compareTo(category.getInsertTimestamp()) < 0) {
                                list.setSynced(true);
                                list.setLastChange(category.getInsertTimestamp());
                                list.setName(category.getName());
                                list.updateInDatabase(database, false);
                            }
                        }
                        c.close();
                    }
                }
            }
        } catch (Exception e) {
            // A failed download stops the sync before the upload step, so older local edits do not
            // overwrite a newer server state.
            Log.e("SYNC DOWN R", e.getMessage());
            throw new RuntimeException(e);
        }
    }

    private void syncUp(SQLiteDatabase database) {
        // Only rows still marked unsynced are sent, including any that syncDown just left
        // unchanged.
        Cursor cursor = database.rawQuery("SELECT * FROM `Lists` WHERE Type=? AND `State`=? AND RemoteId > 0 AND Synced=0", new String[] {"1", "1"});
        while (cursor.moveToNext()) {
            EntryList list = new EntryList(cursor, null);
            // Rows without a key are skipped; syncDown has already reset their RemoteId.
            if (!Util.stringNullOrEmpty(list.getRemoteKey())) {
                try {
                    CreateCategoryRequest body = new CreateCategoryRequest(list.getName());
                    Response<CategoryResponse> response = api.updateCategory(body, list.getRemoteKey()).execute();
                    if (response.isSuccessful()) {
                        // The server's reply replaces the id, stamp and name, and the row is
                        // marked synced so the next run does not send it again.
                        list.setRemoteId(response.body().getId());
                        list.setLastChange(response.body().getInsertTimestamp());
                        list.setName(response.body().getName());
                        list.setSynced(true);
                        list.updateInDatabase(database, false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
    }
}
