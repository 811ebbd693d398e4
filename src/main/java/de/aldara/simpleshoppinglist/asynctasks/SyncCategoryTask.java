/*
 * Syncs one category's recipe entries, and the ingredients under them, with a remote recipe
 * service on a background thread, then hands the outcome to a callback on the UI thread.
 * doInBackground opens a writable database and runs syncRecipes; only if that returns no error
 * does it run syncIngredients. Each step builds get and post lists from local rows, sends them in
 * one call keyed by the category's remote key, and writes server ids, timestamps and returned rows
 * back. syncRecipes fills the recipes list that syncIngredients later walks, so the order matters.
 * Errors travel as strings, and null means success.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.RecipeService;
import de.aldara.simpleshoppinglist.util.api.model.IngredientGetRequest;
import de.aldara.simpleshoppinglist.util.api.model.IngredientGetResponse;
import de.aldara.simpleshoppinglist.util.api.model.IngredientPostRequest;
import de.aldara.simpleshoppinglist.util.api.model.IngredientPostResponse;
import de.aldara.simpleshoppinglist.util.api.model.PictureResponse;
import de.aldara.simpleshoppinglist.util.api.model.RecipeGetRequest;
import de.aldara.simpleshoppinglist.util.api.model.RecipeGetResponse;
import de.aldara.simpleshoppinglist.util.api.model.RecipePostRequest;
import de.aldara.simpleshoppinglist.util.api.model.RecipePostResponse;
import de.aldara.simpleshoppinglist.util.api.model.SyncIngredientsRequest;
import de.aldara.simpleshoppinglist.util.api.model.SyncIngredientsResponse;
import de.aldara.simpleshoppinglist.util.api.model.SyncRecipesRequest;
import de.aldara.simpleshoppinglist.util.api.model.SyncRecipesResponse;
import de.aldara.simpleshoppinglist.util.api.model.TimerModel;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

public class SyncCategoryTask extends AsyncTask<Void, Void, SyncCategoryTask.Result> {

    /**
     * Called once from onPostExecute with the task's Result; it is not null-checked, so it must be
     * non-null.
     */
    private final AsyncTaskFinished<Result> finishedCallback;
    private final EntryList category;
    private final Context context;
    private final RecipeService api = ApiFactory.create(RecipeService.class);

    /**
     * Every row of the category as read by syncRecipes, kept for syncIngredients in the same run.
     * Remote ids of newly posted recipes are patched in here after the recipe call.
     */
    private final List<ListEntry> recipes = new ArrayList<>();

    /**
     * Local category ids with a sync in progress, shared by all tasks in the process and guarded
     * by synchronizing on the set itself.
     */
    private static final HashSet<Integer> idsSyncing = new HashSet<>();

    public SyncCategoryTask(final Context context, final EntryList list, final AsyncTaskFinished<Result> callback) {
        category = list;
        this.context = context;
        finishedCallback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        finishedCallback.finished(result);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        String result = null;

        // Check and add happen under one lock, so two tasks for the same category cannot both pass
        // the check.
        synchronized (idsSyncing) {
            if (idsSyncing.contains(category.getId())) {
                // Skips all work but reports ok with an empty message, so the caller cannot tell a
                // skipped sync from a finished one.
                return new Result(true, ""); //it is actually ok because the task is running somewhere else already
            }
            idsSyncing.add(category.getId());
        }

        try {
            final Database db = new Database(context);
            final SQLiteDatabase sqlDb = db.getWritableDatabase();

            // The inner finally closes the database even if a sync step throws. The outer finally
            // frees the category id, so a later task for it is not refused forever.
            try {
                // Ingredient sync needs the recipes' remote ids, so it is not attempted when the
                // recipe call failed.
                if ((result = syncRecipes(sqlDb)) == null) {
                    result = syncIngredients(sqlDb);
                }
            } finally {
                sqlDb.close();
                db.close();
            }

        } finally {
            synchronized (idsSyncing) {
                idsSyncing.remove(category.getId());
            }
        }

        // ok is true only for a null message; otherwise message holds the server's error body or
        // an exception message.
        boolean ok = result == null;
        return new Result(ok, result);
    }

    private String syncIngredients(final SQLiteDatabase db) {

        final List<IngredientGetRequest> getList = new ArrayList<>();
        final List<IngredientPostRequest> postList = new ArrayList<>();

        for (ListEntry recipe : recipes) {
            // Ingredients live in list -1 and point to their recipe through CopyOf, which holds
            // the recipe's local id.
            final Cursor ingredients = db.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`=? AND `CopyOf`=?", new String[] {"-1", ""+ recipe.getId()});

            while (ingredients.moveToNext()) {
                final ListEntry ingredient = new ListEntry(ingredients);
                // Synced ingredients are only asked about (get); unsynced ones are candidates to
                // post.
                if (ingredient.isSynced()) {
                    getList.add(new IngredientGetRequest(ingredient));
                } else {
                    // A recipe first posted in this run has its server id here too (syncRecipes
                    // sets it), so its ingredients go up with it. A deleted ingredient that is
                    // already on the server is sent so that its state change reaches it.
                    if ((ingredient.getState() == 1 || ingredient.getRemoteId() > 0) && recipe.getState() == 1) {
                        uploadImage(ingredient, db);
                        // Without a server id for the recipe, the ingredient stays unsynced and is
                        // tried again on a later run.
                        if (recipe.getRemoteId() > 0) {
                            postList.add(new IngredientPostRequest(ingredient, recipe.getRemoteId()));
                        } else {
                            Log.w("SYNC CAT", "recipe not synced");
                        }
                    }
                }
            }
            ingredients.close();
        }

        final SyncIngredientsRequest request = new SyncIngredientsRequest();
        request.setGet(getList);
        request.setPost(postList);

        try {
            // One request carries all gets and posts for the whole category.
            final Response<SyncIngredientsResponse> response = this.api.syncIngredients(request, category.getRemoteKey()).execute();
            if (response.isSuccessful()) {
                // getAppId is the local ID the post was built from; that row gets the server id,
                // timestamp and Synced=1.
                for (IngredientPostResponse responseEntry : response.body().getPost()) {
                    final ContentValues values = new ContentValues();
                    values.put("RemoteId", responseEntry.getServerId());
                    values.put("LastChange", responseEntry.getLastUpdate());
                    values.put("Synced", 1);

                    db.update("Entries", values, "ID=?", new String[] {""+responseEntry.getAppId()});
                }

                for (IngredientGetResponse getItem : response.body().getGet()) {

                    // A returned ingredient is matched in two steps: first its recipe by remote id
                    // within this category, then the ingredient by CopyOf and its own remote id.
                    Cursor cursor = db.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`=? AND RemoteId=?", new String[] {""+category.getId(), ""+getItem.getRecipeId()});

                    if (cursor.moveToNext()) {
                        ListEntry recipe = new ListEntry(cursor);
                        cursor.close();
                        cursor = db.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`=? AND `CopyOf`=? AND `RemoteId`=?", new String[]{"-1", ""+recipe.getId(), ""+getItem.getId()});

                        if (cursor.moveToNext()) {
                            ListEntry ingredient = new ListEntry(cursor);
                            // State 1 overwrites the local copy; any other state removes it
                            // locally.
                            if (getItem.getState() == 1) {
                                getItem.copyToIngredient(ingredient);
                                ingredient.setSynced(true);
                                ingredient.updateInDatabase(db, false, false);
                            } else {
                                ingredient.hardDelete(db, true);
                            }
                        } else { // Not present in DB, insert
                            // Unknown to this device: a new synced row is created under the
                            // recipe's local id and filled from the server item.
                            ListEntry ingredient = new ListEntry("", Constants.INGREDIENT_LIST_ID);
                            ingredient.setCopyOf(recipe.getId());
                            ingredient.setSynced(true);
                            getItem.copyToIngredient(ingredient);
                            ingredient.insertIntoDatabase(db, false, false);
                            Log.d("SYNC CAT", "Inserted something");
                        }
                    } else {
                        // The item is skipped and nothing is written for it.
                        Log.w("SYNC CAT", "Recipe for ingredient not found");
                    }
                    // Closes whichever cursor is open: the ingredient cursor when the recipe was
                    // found (the recipe cursor was closed at that point), else the recipe cursor.
                    cursor.close();
                }
            } else {
                // A non-success status ends the step with the error body text as the message.
                return response.errorBody().string();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }


        return null;
    }

    /**
     * Sends every synced recipe as a get and qualifying unsynced ones as posts, then applies the
     * server's answers. Returns null on success or an error string.
     */
    private String syncRecipes(final SQLiteDatabase db) {
        List<RecipePostRequest> postList = new ArrayList<>();
        List<RecipeGetRequest> getList = new ArrayList<>();

        // Reads every entry of the category, whatever its state.
        final Cursor cursor = db.rawQuery("SELECT * FROM Entries WHERE ID_List=?", new String[] {""+ category.getId()});

        while (cursor.moveToNext()) {
            ListEntry entry = new ListEntry(cursor);
            // Every row is kept, synced or not, so syncIngredients visits the ingredients of each
            // recipe.
            recipes.add(entry);
            if (entry.isSynced()) {
                getList.add(new RecipeGetRequest(entry));
            } else {
                // An unsynced row in a state other than 1 and without a remote id is never sent.
                // For example, a recipe created and deleted before any sync stays local.
                if (entry.getState() == 1 || entry.getRemoteId() > 0) { //A remote id > 0 means it is already on the server
                    uploadImage(entry, db);
                    final Cursor timers = db.rawQuery("SELECT * FROM Timers WHERE ID_Entry=?", new String[] {""+entry.getId()});
                    // The first two timer rows become timer1 and timer2; a missing one is sent as
                    // zero seconds named T1 or T2, and rows after the second are not sent.
                    final TimerModel timer1 = (timers.moveToNext()) ? timerFromCursor(timers) : new TimerModel(0, "T1");
                    final TimerModel timer2 = (timers.moveToNext()) ? timerFromCursor(timers) : new TimerModel(0, "T2");
                    timers.close();
                    postList.add(new RecipePostRequest(entry, timer1, timer2));
                }
            }
        }

        cursor.close();

        final SyncRecipesRequest request = new SyncRecipesRequest(getList, postList);

        try {
            final Response<SyncRecipesResponse> response = this.api.sync(request, this.category.getRemoteKey()).execute();
            ListEntry entry;

            if (response.isSuccessful()) {

                for (RecipePostResponse entryResponse : response.body().getPost()) {
                    final ContentValues values = new ContentValues();
                    values.put("RemoteId", entryResponse.getServerId());
                    values.put("LastChange", entryResponse.getLastUpdate());
                    values.put("Synced", 1);

                    db.update("Entries", values, "ID=?", new String[] {""+entryResponse.getAppId()});
                    // Keeps the in-memory copy in step with the database so syncIngredients can
                    // post this recipe's ingredients in the same run.
                    for (ListEntry recipe : recipes) {
                        if (recipe.getId() == entryResponse.getAppId()) recipe.setRemoteId(entryResponse.getServerId());
                    }
                }

                for (RecipeGetResponse responseEntry : response.body().getGet()) {
                    Cursor res = db.rawQuery("SELECT * FROM Entries WHERE ID_List=? AND RemoteId=?", new String[]{""+category.getId(), ""+responseEntry.getId()});

                    if (res.moveToNext()) {
                        entry = new ListEntry(res);
                        entry.setSynced(true);
                        // State 0 deletes the local row; any other state overwrites it with the
                        // server data.
                        if (responseEntry.getState() == 0) {
                            entry.hardDelete(db, true);
                        } else {
                            copyData(responseEntry, entry);
                            entry.updateInDatabase(db, false, false);
                        }
                    } else {
                        entry = new ListEntry("", category.getId());
                        entry.setSynced(true);
                        copyData(responseEntry, entry);
                        // The last argument passes whether the server state is 1.
                        entry.insertIntoDatabase(db, false, false, responseEntry.getState() == 1);
                    }

                    // Timers are cleared before the two server timers are inserted, so repeated
                    // syncs do not pile up presets.
                    if (responseEntry.getState() == 1) {
                        this.clearTimers(entry.getId(), db);
                        insertTimer(entry.getId(), responseEntry.getTimer1name(), responseEntry.getTimer1s(), db);
                        insertTimer(entry.getId(), responseEntry.getTimer2name(), responseEntry.getTimer2s(), db);

                        // Started only for state 1 entries; the download runs as its own task.
                        downloadImage(entry);
                    }

                    res.close();
                }
            } else {
                return response.errorBody().string();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return e.getMessage();
        }
        return null;
    }

    /**
     * Maps server fields onto the entry. The server name becomes the description and lastUpdate
     * becomes the local last-change value.
     */
    private void copyData(final RecipeGetResponse response, ListEntry entry) {
        entry.setRemoteId(response.getId());
        entry.setColor(response.getColor());
        entry.setDescription(response.getName());
        entry.setNote(response.getNote());
        entry.setLink(response.getLink());
        entry.setRemotePicture(response.getPictureName());
        entry.setPersons(response.getPersons());
        entry.setPreparationTime(response.getPrepTime());
        entry.setCooking(response.getCooking());
        entry.setLastChange(response.getLastUpdate());
    }

    private void clearTimers(final int entryId, final SQLiteDatabase db) {
        db.delete("Timers", "ID_Entry=?", new String[]{""+entryId});
    }

    private void insertTimer(final int entryId, final String description, final int length, final SQLiteDatabase db) {

        final TimerPreset preset = new TimerPreset(length, entryId, description);
        preset.insertIntoDatabase(db);
    }

    /**
     * Reads the Name and Seconds columns of the cursor's current row; the caller positions the
     * cursor first.
     */
    private TimerModel timerFromCursor(Cursor cursor) {
        TimerModel timer = new TimerModel();
        timer.setDescription(cursor.getString(cursor.getColumnIndex("Name")));
        timer.setTime(cursor.getInt(cursor.getColumnIndex("Seconds")));
        return timer;
    }

    /**
     * Uploads the entry's local image as a multipart JPEG under the form field file. On success it
     * stores the server's picture name and moves the file into the remote picture directory under
     * that name. An IOException is only printed, so the sync carries on without the image.
     */
    private void uploadImage(ListEntry entry, SQLiteDatabase db) {
        entry.loadImage(); //Make sure the image is loaded
        File file = entry.getLocalImage();
        if (file != null) {
            RequestBody fileData = RequestBody.create(MediaType.parse("image/jpeg"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), fileData);
            try {
                Response<PictureResponse> response = api.uploadPicture(body, category.getRemoteKey()).execute();
                if (response.isSuccessful()) {
                    entry.setRemotePicture(response.body().getPictureName());
                    // The new remote picture name is saved before the file is moved.
                    entry.updateInDatabase(db, false, true);
                    final File imgRemoteDir = new File(Paths.REMOTE_PICTURE_PATH);

                    if (!imgRemoteDir.exists()) {
                        imgRemoteDir.mkdir();
                    }

                    File dest = new File(imgRemoteDir, entry.getRemotePicture());
                    // The destination name comes from the server, so the resolved path is checked
                    // before anything is deleted or moved. A name such as ../x.jpg resolves
                    // outside the directory and is only logged.
                    if (isInsideDir(imgRemoteDir, dest)) {
                        // Any older file with the same name is removed before the move.
                        dest.delete();
                        file.renameTo(dest);
                    } else {
                        Log.w("SYNC CAT", "invalid picture name");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The separator is appended so a sibling directory with a longer name does not pass. For
     * example, with dir /a/pics, the path /a/picsX/f does not start with /a/pics/.
     */
    private static boolean isInsideDir(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Starts a download only when the server named a picture and no remote image was found
     * locally. It runs as its own task with the application context and no callback, so this sync
     * does not wait for it.
     */
    private void downloadImage(ListEntry entry) {
        entry.loadImage();
        if (!Util.stringNullOrEmpty(entry.getRemotePicture()) && entry.getRemoteImage() == null) {
            final DownloadRemoteRecipeImageTask task = new DownloadRemoteRecipeImageTask(context.getApplicationContext(), entry, null);
            task.execute();
        }
    }


    /**
     * Outcome passed to the callback: ok tells whether the sync succeeded, and message holds the
     * error text or empty or null.
     */
    public static class Result {
        public boolean ok;
        public String message;

        public Result(boolean ok, String message) {
            this.ok = ok;
            this.message = message;
        }
    }
}
