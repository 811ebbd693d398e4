/*
 * Exercises smaller screens one at a time: the impressum, SharedListDetails for a shopping list
 * and a category, and SubscribeCategoryActivity opened from a category link. addSharedList puts
 * shared lists straight into the database and returns the row ID, which is passed to
 * SharedListDetails in the ID extra. start builds each screen fully and drains the main looper.
 * subscribe sets the sync flag, opens the subscribe link and accepts the terms dialog, so tests
 * see the state after subscribing has begun.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.TestServer;
import de.aldara.simpleshoppinglist.ojects.EntryList;

import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.CategoriesService;
import de.aldara.simpleshoppinglist.util.api.model.CreateCategoryRequest;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SubscribeCategoryActivity subscribe(String accessKey) {
        new MySettings(context).setBooleanNow(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT, true);
        // The intent names the activity explicitly and carries the subscribe link with the access
        // key appended as its data.
        SubscribeCategoryActivity subscribe = start(SubscribeCategoryActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(Constants.BASE_URL_SUBSCRIBE_CATEGORY + accessKey), context, SubscribeCategoryActivity.class));
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The newest alert dialog must be the sync_list terms dialog before it is accepted, so a
        // change in dialog order fails here rather than later.
        assertEquals(context.getString(R.string.sync_list), shadowOf(terms).getTitle().toString());
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return subscribe;
    }

    private static String text(Activity activity) {
        // The status line under the spinner, which tells what the subscribe screen is doing.
        return ((TextView) activity.findViewById(R.id.subscribingCategoryText)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume with the given intent; the idle then runs
        // callbacks posted during those steps.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Inserts a local list with the given type and remote key and returns the ID the EntryList
     * holds after insertion; these tests use type 0 for a shopping list and type 1 for a category.
     */
    private int addSharedList(String name, int type, String key) {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        EntryList list = new EntryList(name, type);
        list.setRemoteKey(key);
        list.insertIntoDatabase(db);
        db.close();
        return list.getId();
    }

    @Test
    public void impressumShowsTheVersionMailsSupportAndNamesThePackage() {
        ImpressumActivity impressum = start(ImpressumActivity.class, new Intent(context, ImpressumActivity.class));
        TextView version = impressum.findViewById(R.id.verionTextView);
        assertEquals("1: 1.0", version.getText().toString());

        impressum.findViewById(R.id.email_textview).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, as a chooser does; the wrapped
        // one must be an ACTION_SENDTO with a mailto address.
        Intent mail = shadowOf(impressum).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // A tap on the version line toasts the package name.
        version.performClick();
        assertEquals(context.getPackageName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedListDetailsShowsAndSharesTheLink() {
        int list = addSharedList("Weekly", 0, "wKEY1");
        // MODE 1 shows a shopping list's write link; the category further down is opened with MODE
        // 0 and shows its access link instead.
        SharedListDetails details = start(SharedListDetails.class,
                new Intent(context, SharedListDetails.class).putExtra("ID", list).putExtra("MODE", 1));
        String link = ((TextView) details.findViewById(R.id.write_key_text)).getText().toString();
        assertTrue(link, link.endsWith("/sync.php?key=wKEY1"));

        // The share button sends exactly the shown link as plain text.
        details.findViewById(R.id.share_button1).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        int category = addSharedList("Soups", 1, "ACCESS1");
        details = start(SharedListDetails.class,
                new Intent(context, SharedListDetails.class).putExtra("ID", category).putExtra("MODE", 0));
        link = ((TextView) details.findViewById(R.id.write_key_text)).getText().toString();
        assertTrue(link, link.endsWith("/category.php?accessKey=ACCESS1"));
    }

    @Test
    public void sharedListDetailsClosesWithoutAKnownList() {
        // Without an ID extra, and with ID 999 for which no list exists, the screen finishes at
        // once instead of showing empty details.
        assertTrue(start(SharedListDetails.class, new Intent(context, SharedListDetails.class)).isFinishing());
        assertTrue(start(SharedListDetails.class, new Intent(context, SharedListDetails.class).putExtra("ID", 999)).isFinishing());
    }

    @Test
    public void subscribeCategoryAddsTheSharedCategoryFromItsLink() throws Exception {
        // A real category is created on the server, so the subscribe link has an access key that
        // resolves.
        String key = ApiFactory.create(CategoriesService.class).createCategory(new CreateCategoryRequest("Soups")).execute().body().getAccessKey();
        SubscribeCategoryActivity subscribe = subscribe(key);
        // Right after accepting, while the import runs, the status reads import_recipes_cat.
        assertEquals(context.getString(R.string.import_recipes_cat), text(subscribe));
        // The import ends asynchronously; the wait polls until an activity start is queued.
        TestServer.await(() -> shadowOf(subscribe).peekNextStartedActivity() != null);
        Intent lists = shadowOf(subscribe).getNextStartedActivity();
        assertEquals(ListsActivity.class.getName(), lists.getComponent().getClassName());
        // ListsActivity is started with MODE 0, and the category is stored locally under its key
        // with the server's name and Type 1.
        assertEquals(0, lists.getIntExtra("MODE", -1));
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        android.database.Cursor c = db.rawQuery("SELECT `Name`, `Type` FROM `Lists` WHERE `RemoteKey`=?", new String[]{key});
        assertTrue(c.moveToFirst());
        assertEquals("Soups", c.getString(0));
        assertEquals(1, c.getInt(1));
        c.close();
        db.close();
    }

    @Test
    public void subscribeCategorySaysWhenTheCategoryIsAlreadySynced() {
        // A local category already holds ACCESS1, so subscribing stops early: already-synced text,
        // a hidden spinner and no screen started.
        addSharedList("Soups", 1, "ACCESS1");
        SubscribeCategoryActivity subscribe = subscribe("ACCESS1");
        assertEquals(context.getString(R.string.category_already_synced), text(subscribe));
        assertEquals(View.INVISIBLE, subscribe.findViewById(R.id.subscribingSpinner).getVisibility());
        assertNull(shadowOf(subscribe).getNextStartedActivity());
    }
}
