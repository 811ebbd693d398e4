package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.asynctasks.SyncCategoryTask;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.CategoriesService;
import de.aldara.simpleshoppinglist.util.api.model.CategoryResponse;
import de.aldara.simpleshoppinglist.util.api.model.CreateCategoryRequest;
import de.aldara.simpleshoppinglist.util.db.Database;

/** A shared recipe category against the replacement server: two installs, one after the other. */
@RunWith(RobolectricTestRunner.class)
public class SharedCategoriesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // background work runs at once; the results still come through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new MySettings(app).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
    }

    private EntryList category(String where, String value) {
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM Lists WHERE Type = 1 AND " + where + " = ?", new String[]{value});
        c.moveToFirst();
        EntryList list = new EntryList(c, null);
        c.close();
        db.close();
        return list;
    }

    private void sync(EntryList category) {
        SyncCategoryTask.Result[] result = new SyncCategoryTask.Result[1];
        new SyncCategoryTask(app, category, r -> result[0] = r).execute();
        ShadowLooper.idleMainLooper();
        assertTrue(result[0].message, result[0].ok);
    }

    private int count(String sql, String... args) {
        SQLiteDatabase db = new Database(app).getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        db.close();
        return n;
    }

    @Test
    public void categoryCreatedAndSyncedIsSubscribedFromItsLinkWithItsRecipes() throws Exception {
        // install A shares its demo category: created on the server, then its recipes synced
        EntryList category = category("Name", app.getString(R.string.example_category));
        CategoryResponse created = ApiFactory.create(CategoriesService.class).createCategory(new CreateCategoryRequest(category.getName())).execute().body();
        category.setRemoteId(created.getId());
        category.setRemoteKey(created.getAccessKey());
        category.setLastChange(created.getInsertTimestamp());
        SQLiteDatabase db = new Database(app).getWritableDatabase();
        category.updateInDatabase(db, false);
        db.close();
        byte[] picture = Files.readAllBytes(new File(Paths.PICTURE_PATH, "1_.jpg").toPath());
        sync(category); // the recipes
        sync(category); // their ingredients, once the recipes have server ids
        Intent details = new Intent(app, SharedListDetails.class).putExtra("ID", category.getId()).putExtra("MODE", 0);
        TextView linkView = Robolectric.buildActivity(SharedListDetails.class, details).setup().get().findViewById(R.id.write_key_text);
        String link = linkView.getText().toString();
        assertEquals(TestServer.base() + "category.php?accessKey=" + created.getAccessKey(), link);

        // install B subscribes from the link and syncs the category
        TestServer.newInstall(app);
        setUp();
        SubscribeCategoryActivity subscribe = Robolectric.buildActivity(SubscribeCategoryActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.await(() -> shadowOf(subscribe).peekNextStartedActivity() != null);
        EntryList subscribed = category("RemoteKey", created.getAccessKey());
        assertEquals(category.getName(), subscribed.getName());
        sync(subscribed);
        assertEquals(1, count("SELECT COUNT(*) FROM Entries WHERE ID_List = ? AND Description = ?", "" + subscribed.getId(), app.getString(R.string.almond_cake)));
        assertEquals(5, count("SELECT COUNT(*) FROM Entries i JOIN Entries r ON i.CopyOf = r.ID WHERE i.ID_List = -1 AND r.ID_List = ?", "" + subscribed.getId()));
        File[] remote = new File(Paths.REMOTE_PICTURE_PATH).listFiles();
        assertEquals(1, remote.length);
        assertArrayEquals(picture, Files.readAllBytes(remote[0].toPath()));
    }
}
