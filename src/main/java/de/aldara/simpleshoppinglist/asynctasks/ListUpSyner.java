/*
 * Pushes the unsynced entries of one shared list to the server, then writes the server's ids and
 * change stamps back into the local entries. The constructor accepts only a key that begins with
 * "w". doInBackground finds the local list whose RemoteKey or RemoteKey2 equals that key and
 * collects its entries with Synced 0 as a JSON array. It posts the array with the key, then
 * updates each local entry named in the JSON reply. onPostExecute hands the result and any error
 * message to the executer.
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

public class ListUpSyner extends AsyncTask<String, String, AsyncTaskResults>
{
     private static final String TAG = "ListUpSyncer";
     /**
      * Supplies the Context used to open the database and receives the result callback.
      */
     private AsyncTaskExecuter executer;

     private String remoteWriteKey;
     /**
      * Stays empty unless an exception is caught; it is passed to the executer with the result.
      */
     private String message = "";

     public ListUpSyner(AsyncTaskExecuter executer, String remoteWriteKey) throws InvalidKeyException
     {
          this.executer = executer;
          this.remoteWriteKey = remoteWriteKey;

          // A key without the leading "w" fails here, so the task is never created for it.
          if (!remoteWriteKey.startsWith("w"))
          {
               throw new InvalidKeyException("No Write Key");
          }
     }

     @Override
     protected AsyncTaskResults doInBackground(String... params)
     {
          Log.i(TAG, "Start Sync up");
          Database db = new Database(executer.getContext());
          SQLiteDatabase database = db.getWritableDatabase();

          // The same key is bound to both columns, so a list matches by either of its two keys.
          Cursor c = database.rawQuery("SELECT * FROM `Lists` WHERE `RemoteKey`=? OR `RemoteKey2`=?", new String[] {remoteWriteKey, remoteWriteKey});

          if (c.moveToFirst())
          {
               // Only the first matching row is used; any other list holding the same key is
               // ignored.
               int idList = c.getInt(c.getColumnIndex("ID"));

               c.close();

               Log.i(TAG, "Sync up list: " + idList);
               // Entries already marked Synced by an earlier run are not sent again.
               Cursor entriesCursor = database.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`='" + idList + "' AND `Synced`='0'", null);

               List<JSONObject> entryJSONs = new ArrayList<>();

               if (entriesCursor.moveToFirst())
               {
                    do
                    {
                         ListEntry entry = new ListEntry(entriesCursor);
                         Log.i(TAG, "Going to sync: " + entry.getDescription());

                         // An entry whose JSON conversion fails is left out, but the others are
                         // still sent; it keeps Synced 0 unless the reply names it.
                         try
                         {
                              entryJSONs.add(entry.getAsJsonEntryObject());
                         }catch(JSONException e)
                         {
                              e.printStackTrace();
                         }

                    } while (entriesCursor.moveToNext());

                    entriesCursor.close();

                    JSONArray jsonArray = new JSONArray(entryJSONs);
                    String jsonString = jsonArray.toString();
                    Log.i(TAG, "Json-Array " + jsonString);

                    ContentValues pairs = new ContentValues();
                    pairs.put(Constants.REMOTE_KEY_KEY, remoteWriteKey);
                    pairs.put(Constants.REMOTE_KEY_VALUES, jsonString);

                    AsyncTaskResults result;

                    try
                    {
                         // A request failure falls to the outer catch as CONNECTION_ERROR, while a
                         // reply that cannot be parsed is caught first by the inner catch as
                         // RESPONSE_ERROR.
                         String response = OnlineDatabase.contactURL(Constants.API_PHP_SYNC_UP, pairs);
                         try
                         {
                              JSONArray responseArray = new JSONArray(response);

                              //Sync down last changes for each item (and the new id if there was only a local id)
                              for (int i = 0; i < responseArray.length(); i++)
                              {
                                   JSONObject responseEntry = responseArray.getJSONObject(i);

                                   // "id" is the local entry ID used to find the row; "remoteid"
                                   // is the server's id for it.
                                   int id = responseEntry.getInt("id");
                                   int remoteid = responseEntry.getInt("remoteid");
                                   String lastchange = responseEntry.getString("lastchange");

                                   Cursor c2 = database.rawQuery("SELECT * FROM `Entries` WHERE `ID`='" + id + "'", null);
                                   // A reply id with no local row is skipped.
                                   if (c2.moveToFirst())
                                   {
                                        ListEntry entry = new ListEntry(c2);
                                        entry.setRemoteId(remoteid);
                                        entry.setLastChange(lastchange);
                                        entry.setSynced(true);
                                        entry.updateInDatabase(database, false, false);
                                   }
                                   c2.close();
                              }
                              // If a JSONException occurs partway through, rows updated before it
                              // stay updated, yet the task reports RESPONSE_ERROR.
                              result = AsyncTaskResults.SUCCESS;
                         } catch (JSONException e)
                         {
                              message = e.getMessage();
                              e.printStackTrace();
                              result = AsyncTaskResults.RESPONSE_ERROR;
                         }

                         // Logged whether or not the reply parsed, but not when the request itself
                         // threw.
                         Log.i(TAG, "Received Response: " + response);
                    } catch (Exception e)
                    {
                         message = e.getMessage();
                         e.printStackTrace();
                         result = AsyncTaskResults.CONNECTION_ERROR;
                    }
                    // Both outcomes of the request close the database here before returning.
                    database.close();
                    db.close();
                    return result;
               }else
               {
                    // With no unsynced entries, the server is never contacted and the method falls
                    // through to SUCCESS.
                    Log.i(TAG, "Nothing to sync");
                    entriesCursor.close();
               }

          }else
          {
               c.close();
               database.close();
               db.close();
               // No local list holds this key, so there is nothing to push.
               return AsyncTaskResults.PARAMETER_ERROR;
          }

          database.close();
          db.close();
          return AsyncTaskResults.SUCCESS;
     }

     @Override
     protected void onPostExecute(AsyncTaskResults result)
     {
          super.onPostExecute(result);

          // AsyncTask runs this on the UI thread, so the executer is called there.
          executer.finishedAsyncTask(AsyncTaskTypes.SYNC_UP, result, message);
     }
}
