/*
 * Imports a shared recipe identified by a token: it fetches the recipe as JSON, stores the recipe
 * and its ingredients in the local database, downloads its picture, and reports the outcome as
 * IMPORT_RECIPE. The reply is a JSON array whose first element is the recipe and whose remaining
 * elements are ingredients. doInBackground fills the message field with the new recipe's ID on
 * success, or with an exception message on failure, and onPostExecute passes both to the executer.
 * Each error return also sends an info mail naming the request URL.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.ojects.UsedEntry;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MailHelper;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportRecipeTask extends AsyncTask<String, String, AsyncTaskResults> {

    private AsyncTaskExecuter executer;
    private String message = "";
    private String token;
    /**
     * Zero means the recipe goes into the list named by the imported_recipes string, which is
     * found or created.
     */
    private int targetListId;

    public ImportRecipeTask(AsyncTaskExecuter executer, String token, int targetListId) {
        this.executer = executer;
        this.token = token;
        this.targetListId = targetListId;
    }

    @Override
    protected AsyncTaskResults doInBackground(String... strings) {
        ContentValues values = new ContentValues();
        String urlString = null;
        try {
            urlString = Constants.API_PHP_LOAD_SHARED_RECIPE + token + "&isapp=1";
            String result = OnlineDatabase.contactURL(urlString, values);

            // Only an exact reply of 302 maps to NO_RECIPE_FOUND, while the next test matches any
            // reply ending in 301.
            if (result.equals("302")) {    //recipe doesn't exist
                MailHelper.sendInfoMail("import recipe " + urlString + " 302", null);
                return AsyncTaskResults.NO_RECIPE_FOUND;
            }

            if (result.endsWith("301")) {    //recipe url not supported
                MailHelper.sendInfoMail("import recipe " + urlString + " 301", null);
                return AsyncTaskResults.UNSUPPORTED_URL;
            }

            try {
                JSONArray array = new JSONArray(result);
                JSONObject recipeJson = array.getJSONObject(0);
                ListEntry recipe = ListEntry.createFromRecipeJson(recipeJson);

                Database db = new Database(executer.getContext());
                SQLiteDatabase writeableDb = db.getWritableDatabase();

                int listId = targetListId;
                if (listId == 0) {
                    // Looks up a list with Type 1, State 1 and the localized name, and the first
                    // match wins; otherwise a new recipe list is inserted and its ID is used.
                    Cursor listCursor = writeableDb.rawQuery("SELECT * FROM `Lists` WHERE `Type`='1' AND `Name`=? AND `State`=?", new String[] {executer.getContext().getString(R.string.imported_recipes), "1"});
                    if (listCursor.moveToFirst()) {
                        listId = listCursor.getInt(listCursor.getColumnIndex("ID"));
                    } else {
                        EntryList newList = new EntryList(executer.getContext().getString(R.string.imported_recipes), Constants.TYPE_RECIPE);
                        newList.insertIntoDatabase(writeableDb);
                        listId = newList.getId();
                    }
                    listCursor.close();
                }
                // A list ID of zero or below means no usable list ID was obtained, and the import
                // stops with RESPONSE_ERROR before the recipe is written.
                if (listId > 0) {
                    recipe.setListId(listId);
                } else {
                    MailHelper.sendInfoMail("import recipe " + urlString + " list not found", null);
                    writeableDb.close();
                    db.close();
                    return AsyncTaskResults.RESPONSE_ERROR;
                }
                // The recipe is inserted before the timers and ingredients because they link to it
                // through recipe.getId().
                recipe.insertIntoDatabase(writeableDb, false, false);

                // Two timer presets are read from the recipe JSON keys timer1n/timer1s and
                // timer2n/timer2s and tied to the recipe ID.
                TimerPreset preset1 = new TimerPreset(recipeJson, "timer1n", "timer1s", recipe.getId());
                TimerPreset preset2 = new TimerPreset(recipeJson, "timer2n", "timer2s", recipe.getId());
                preset1.insertIntoDatabase(writeableDb);
                preset2.insertIntoDatabase(writeableDb);

                // The loop starts at 1 because index 0 is the recipe itself.
                for (int i = 1; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    ListEntry ingredient = ListEntry.createFromIngredientJson(object);
                    UsedEntry used = Util.readUsedEntry(executer.getContext(), ingredient.getDescription());
                    // A previously used entry with the same description supplies the section. When
                    // the amount types match and its amount is non-zero, which also avoids
                    // dividing by zero, it supplies a price scaled by amount. For example, used
                    // amount 500, price per unit 1.5 and ingredient amount 1000 give factor 2 and
                    // price 3.0.
                    if (used != null) {
                        ingredient.setSection(used.getSection());

                        if (ingredient.getAmountType() != null && ingredient.getAmountType().equals(used.getAmountType()) && used.getAmount() != 0) {
                            double factor = ingredient.getAmount() / used.getAmount();
                            ingredient.setPrice(used.getPricePerUnit() * factor);
                        }
                    }
                    // Each ingredient is linked to the recipe by its ID and inserted in reply
                    // order.
                    ingredient.setCopyOf(recipe.getId());
                    ingredient.insertIntoDatabase(writeableDb, false, false);
                }
                // downloadImage swallows its own errors, so the import still returns SUCCESS
                // without a picture. The file is keyed by the recipe ID; the cache refresh picks
                // it up.
                downloadImage(Constants.server("https://recipes.example/") + "images/" + token + ".jpg", recipe.getId());
                ImageCache.getInstance().refresh();
                // The caller receives the new recipe ID as the message string.
                message = recipe.getId() + "";
                writeableDb.close();
                db.close();

                return AsyncTaskResults.SUCCESS;
            } catch (JSONException ex) {
                MailHelper.sendInfoMail("import recipe " + urlString + " json error", ex);
                ex.printStackTrace();
                message = ex.getMessage();
                return AsyncTaskResults.RESPONSE_ERROR;
            }
        } catch (Exception ex) {
            MailHelper.sendInfoMail("import recipe " + urlString + " other exception: " + ex.getClass().getName() + " " + ex.getMessage(), ex);
            ex.printStackTrace();
            message = ex.getMessage();
            return AsyncTaskResults.CONNECTION_ERROR;
        }
    }

    /**
     * Copies the bytes at the URL into the image file for the given recipe ID.
     */
    private void downloadImage(String imageUrl, int recipeId) {
        try {
            URL myFileUrl = new URL(imageUrl);
            InputStream input = myFileUrl.openStream();
            DataInputStream dataInputStream = new DataInputStream(input);

            // The copy runs in chunks of up to 1024 bytes; read returns -1 at the end of the
            // stream, which ends the loop.
            byte[] buffer = new byte[1024];

            int bytesRead;

            // Both streams are closed when the copy ends or fails.
            try (dataInputStream; FileOutputStream fos = new FileOutputStream(Util.createImageFile(recipeId))) {
                while ((bytesRead = dataInputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
            }

        } catch (MalformedURLException mue) {
            Log.e("SYNC getUpdate", "malformed url error", mue);
        } catch (IOException ioe) {
            Log.e("SYNC getUpdate", "io error", ioe);
        } catch (SecurityException se) {
            Log.e("SYNC getUpdate", "security error", se);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResults asyncTaskResults) {
        super.onPostExecute(asyncTaskResults);
        // Runs on the UI thread, and message holds either the recipe ID or the error text.
        executer.finishedAsyncTask(AsyncTaskTypes.IMPORT_RECIPE, asyncTaskResults, message);
    }
}
