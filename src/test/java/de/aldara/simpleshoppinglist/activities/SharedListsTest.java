/*
 * Runs shared shopping lists end to end through the app's async tasks and ListsActivity against
 * the server that TestServer points to. Each task goes through run(), which executes it and drains
 * the main looper, so the executer callback has stored its AsyncTaskResults in the result field
 * before run() reads it. The main test plays two installs on one Robolectric application. It
 * copies install A's database file aside, starts a second install with TestServer.newInstall, and
 * later puts A's file back. Helper queries read entries by the list's remote key, so both installs
 * are compared by that key rather than by local row IDs.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskExecuter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskResults;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskTypes;
import de.aldara.simpleshoppinglist.asynctasks.ListDownSyncer;
import de.aldara.simpleshoppinglist.asynctasks.ListUpSyner;
import de.aldara.simpleshoppinglist.asynctasks.ShareListTask;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.OnlineDatabase;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.CategoriesService;
import de.aldara.simpleshoppinglist.util.api.model.CreateCategoryRequest;
import de.aldara.simpleshoppinglist.util.db.Database;

/** Shared shopping lists against the replacement server: two installs, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class SharedListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written only by the executer's finishedAsyncTask callback, so it holds the outcome of the
     * last task that reported; a task that never reports leaves the previous value in place.
     */
    private AsyncTaskResults result;
    /**
     * The callback handed to every task: the reported result goes into the result field, and the
     * application serves as the task's context.
     */
    private final AsyncTaskExecuter executer = new AsyncTaskExecuter() {
        @Override
        public void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String message) {
            SharedListsTest.this.result = result;
        }

        @Override
        public Context getContext() {
            return app;
        }
    };

    @Before
    public void setUp() {
        // background work runs at once; the results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Sets IAB_SYNC_LISTS_BOUGHT in the current install's settings before any screen or task
        // of the test starts.
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
    }

    /**
     * Because setUp makes background work run inline during execute(), one idle of the main looper
     * is enough for onPostExecute and then the executer callback to deliver the result returned
     * here.
     */
    private AsyncTaskResults run(AsyncTask<String, String, AsyncTaskResults> task) {
        task.execute();
        ShadowLooper.idleMainLooper();
        return result;
    }

    /**
     * Joins entries to their list and keeps only rows whose list has this RemoteKey, ordered by
     * entry ID so the order is stable between calls; an unknown key gives an empty list.
     */
    private List<ListEntry> entries(String remoteKey) {
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT e.* FROM Entries e JOIN Lists l ON e.ID_List = l.ID WHERE l.RemoteKey = ? ORDER BY e.ID", new String[]{remoteKey});
        List<ListEntry> entries = new ArrayList<>();
        while (c.moveToNext())
            entries.add(new ListEntry(c));
        c.close();
        db.close();
        return entries;
    }

    /**
     * Starts ListsActivity as if the link were opened from outside and accepts the newest alert
     * dialog with its positive button. It then drains the main looper so the subscribe work
     * finishes before the caller checks the database. If no alert dialog was shown,
     * getLatestAlertDialog gives null and this throws.
     */
    private ListsActivity open(String link) {
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void listSharedOnOneInstallIsSubscribedFromItsLinkAndSyncedOnAnother() throws Exception {
        // install A shares its demo list and uploads its entries
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        // Type 0 selects a shopping list; only the first matching row of the new database is used
        // as the list to share.
        Cursor c = db.rawQuery("SELECT * FROM Lists WHERE Type = 0", null);
        c.moveToFirst();
        EntryList list = new EntryList(c, null);
        c.close();
        db.close();
        // ShareListTask sets the list object's remote key, which is then read back and used as the
        // write key for every later sync call and for the link.
        assertEquals(AsyncTaskResults.SUCCESS, run(new ShareListTask(executer, list)));
        String writeKey = list.getRemoteKey();
        assertEquals(AsyncTaskResults.SUCCESS, run(new ListUpSyner(executer, writeKey)));
        String link = TestServer.base() + "sync.php?key=" + writeKey;
        // A copy of install A's database file, so A's state can be restored after install B has
        // worked in the same application paths.
        File installA = File.createTempFile("installA", ".db");
        Files.copy(app.getDatabasePath(Database.DATABASE_NAME).toPath(), installA.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // install B subscribes from the link, which pulls the three entries
        TestServer.newInstall(app);
        // Run again after newInstall so the inline executor and the sync flag hold for the second
        // install too.
        setUp();
        open(link);
        List<ListEntry> entries = entries(writeKey);
        // The three entries A uploaded arrive in B's database under the same remote key.
        assertEquals(3, entries.size());

        // B changes an entry and uploads it; A pulls the change
        ListEntry changed = entries.get(0);
        // A description with non-ASCII characters also checks that the text survives upload and
        // download unchanged.
        changed.setDescription("Crème fraîche");
        db = new Database(app).getWritableDatabase();
        // The change is written straight into B's local database, so only the upload below can
        // carry it to the server.
        changed.updateInDatabase(db, false, true);
        db.close();
        assertEquals(AsyncTaskResults.SUCCESS, run(new ListUpSyner(executer, writeKey)));
        // The database is deleted first because Files.copy without REPLACE_EXISTING fails when the
        // target exists; afterwards the file holds A's state from before B's change.
        app.deleteDatabase(Database.DATABASE_NAME);
        Files.copy(installA.toPath(), app.getDatabasePath(Database.DATABASE_NAME).toPath());
        assertEquals(AsyncTaskResults.SUCCESS, run(new ListDownSyncer(executer, writeKey)));
        // The first entry on A, in entry ID order, now carries B's description, so the change
        // travelled through the server.
        assertEquals("Crème fraîche", entries(writeKey).get(0).getDescription());
    }

    @Test
    public void unknownKeySubscribesNothingAndShowsTheError() {
        open(TestServer.base() + "sync.php?key=wUnknown");
        // the app shows what the failed request tells: the address that has no such list
        assertEquals(TestServer.base() + "sync.php?key=wUnknown&isapp=1", ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        // No local list has the unknown key, so a failed subscribe stores nothing.
        assertEquals(0, db.rawQuery("SELECT * FROM Lists WHERE RemoteKey = 'wUnknown'", null).getCount());
        db.close();
    }

    @Test
    public void aStoredKeyThatIsNoValidKeyDoesNotStopTheListsScreen() {
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        // Every shopping-list row gets a remote key that the server does not know.
        db.execSQL("UPDATE Lists SET RemoteKey='xNoKey' WHERE Type=0");
        db.close();
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
        // The lists screen comes up with those keys and is not closing itself.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUploadSendsItsParametersAndTheFileAsPartsAndTheBytesUnchanged() throws Exception {
        // a picture for a shared category, whose access key goes as a parameter
        String key = ApiFactory.create(CategoriesService.class).createCategory(new CreateCategoryRequest("Cakes")).execute().body().getAccessKey();
        File picture = File.createTempFile("cake", ".jpg");
        Files.write(picture.toPath(), TestServer.PICTURE);
        ContentValues values = new ContentValues();
        values.put("accessKey", key);
        // contactURL sends the values and the file to the endpoint and returns the response body,
        // read here as JSON whose pictureName names the stored file.
        String name = new JSONObject(OnlineDatabase.contactURL("recipes/upload-image.php", values, picture)).getString("pictureName");
        // The stored picture is downloaded from the server and must equal the written bytes
        // exactly.
        assertArrayEquals(TestServer.PICTURE, new URL(TestServer.base() + "recipeImages/" + name).openStream().readAllBytes());
    }
}
