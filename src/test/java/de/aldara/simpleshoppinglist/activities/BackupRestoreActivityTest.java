/*
 * Tests backup export and restore on BackupRestoreActivity, which is reached through the drawer of
 * the lists screen. FolderProvider is registered under AUTHORITY and turns document Uris, whose
 * document id is an absolute file path, back into files. Picker answers can therefore point at
 * folders and files inside a TemporaryFolder. open starts the screen, export and restore click its
 * buttons and answer the picker the screen starts with choose. The checks then read the toast, the
 * zip entries, rows of the Lists table and picture files under Paths.PICTURE_PATH. AsyncTask work
 * runs inline and idle drains the main looper, so every step is complete before the assertions
 * run.
 */
package de.aldara.simpleshoppinglist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.widget.CheckBox;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreActivityTest {

    /**
     * Document Uris built with this authority are routed to FolderProvider; DetailActivityTest
     * reuses both the authority and the document helper.
     */
    static final String AUTHORITY = "test.documents";

    /**
     * Every test gets its own empty folder, which JUnit deletes afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Serves files on disk under document Uris, as the document picker hands them out: only what
     * DocumentFile and the content resolver ask of it (create, name, open).
     */
    public static class FolderProvider extends ContentProvider {
        /**
         * The document id is used as the file path with no mapping, so a Uri built from an
         * absolute path, as document does, resolves straight back to that file.
         */
        private static File file(Uri uri) {
            return new File(DocumentsContract.getDocumentId(uri));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Every call is handled as document creation. The new document's id is the parent's path
         * joined with the requested display name, and the file is not created here. It appears
         * when the returned Uri is opened for writing. The requested MIME type is ignored, so the
         * name must already carry its extension, as the .sbk check relies on.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri parent = extras.getParcelable("uri");
            Bundle out = new Bundle();
            out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent,
                    new File(file(parent), extras.getString(Document.COLUMN_DISPLAY_NAME)).getAbsolutePath()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the display name is filled in; RowBuilder.add skips any column that is not in
            // the caller's projection, so other requested columns stay null.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.newRow().add(Document.COLUMN_DISPLAY_NAME, file(uri).getName());
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // parseMode turns the resolver's mode string into flags; "w" includes create and
            // truncate, so the first write makes the file.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not used by the screens under test and only return null
            // or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers the provider under AUTHORITY so the content resolver sends document Uris with
        // that authority to it.
        Robolectric.buildContentProvider(FolderProvider.class).create(AUTHORITY);
        // Background tasks run on the calling thread as soon as they are executed. Their
        // completion still posts to the main looper, which is why the helpers call idle
        // afterwards.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Granting the storage permission up front means any check the screen makes for it passes
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A picture of the demo recipe (entry 1). */
    private static void putPicture() throws IOException {
        // mkdirs is needed because the picture folder may not exist yet in a fresh install. The
        // name is the entry id followed by "_.jpg".
        new File(Paths.PICTURE_PATH).mkdirs();
        Files.write(new File(Paths.PICTURE_PATH, "1_.jpg").toPath(), new byte[]{1, 2, 3});
    }

    private static void idle() {
        // Runs every task on the main looper that is due at the current simulated time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen from the drawer of the lists screen, with the export add-on bought or not. */
    private static BackupRestoreActivity open(boolean exportBought) {
        Intent start = new Intent();
        start.putExtra("MODE", 1);
        // setup gives the lists screen its drawer; the idle runs what it posted on start.
        ListsActivity lists = Robolectric.buildActivity(ListsActivity.class, start).setup().get();
        idle();
        // The flag is written after the lists screen exists but before the drawer item is chosen,
        // so the backup screen sees the chosen value.
        new MySettings(lists).setBooleanNow(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT, exportBought);
        lists.onNavigationItemSelected(((NavigationView) lists.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_backup));
        // The backup screen is built from the intent the drawer actually started, so the test
        // fails if the drawer item opens anything else.
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
        idle();
        return activity;
    }

    /** Answers the picker the screen started with the given document. */
    private static void choose(BackupRestoreActivity activity, String action, Uri uri) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The action tells the tree picker, used for export, apart from the single-document
        // picker, used for import.
        assertEquals(action, request.getAction());
        // Delivers the chosen Uri to the screen's result handler, as the system picker would.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    private File export(BackupRestoreActivity activity, boolean withPictures) throws IOException {
        // A fresh folder per export, so exactly one file in it means exactly one backup was
        // written.
        File dir = folder.newFolder();
        ((CheckBox) activity.findViewById(R.id.backup_pictures_checkbox)).setChecked(withPictures);
        activity.findViewById(R.id.export_button).performClick();
        choose(activity, Intent.ACTION_OPEN_DOCUMENT_TREE, DocumentsContract.buildTreeDocumentUri(AUTHORITY, dir.getAbsolutePath()));
        File[] backups = dir.listFiles();
        assertEquals(1, backups.length);
        // The success toast names the written file, which ties the toast to this backup.
        assertEquals(activity.getString(R.string.backup_saved, backups[0].getName()), ShadowToast.getTextOfLatestToast());
        return backups[0];
    }

    private static void restore(BackupRestoreActivity activity, Uri uri) {
        activity.findViewById(R.id.import_button).performClick();
        choose(activity, Intent.ACTION_OPEN_DOCUMENT, uri);
    }

    static Uri document(File file) {
        // The tree is rooted at the file's folder and the document id is the file's absolute path,
        // which FolderProvider.file reads back unchanged.
        Uri tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, file.getParent());
        return DocumentsContract.buildDocumentUriUsingTree(tree, file.getAbsolutePath());
    }

    private static void addList(Activity activity, String name) {
        Database database = new Database(activity);
        SQLiteDatabase db = database.getWritableDatabase();
        // Inserted straight into the database as a marker that shows whether a later restore
        // replaced or kept the current data.
        new EntryList(name, 0).insertIntoDatabase(db);
        db.close();
    }

    private static boolean hasList(Activity activity, String name) {
        Database database = new Database(activity);
        SQLiteDatabase db = database.getReadableDatabase();
        // Bound parameter; moveToFirst is true when at least one list has that name.
        Cursor c = db.rawQuery("SELECT * FROM `Lists` WHERE `Name`=?", new String[]{name});
        boolean found = c.moveToFirst();
        c.close();
        db.close();
        return found;
    }

    @Test
    public void withoutTheExportAddonTheBuyRequestIsShown() {
        BackupRestoreActivity activity = open(false);
        // Both buttons are clicked and neither may start a picker; the latest dialog is the buy
        // request.
        activity.findViewById(R.id.export_button).performClick();
        activity.findViewById(R.id.import_button).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.funciton_not_available_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(IabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportWithPicturesWritesABackupIntoTheChosenFolder() throws IOException {
        BackupRestoreActivity activity = open(true);
        putPicture();
        File backup = export(activity, true);
        assertTrue(backup.getName().endsWith(".sbk"));
        try (ZipFile zip = new ZipFile(backup)) {
            // The names are sorted before comparing, so the order of entries inside the zip does
            // not matter: the info file, the picture and the database.
            List<String> names = Collections.list(zip.entries()).stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
            assertEquals(Arrays.asList("01info.txt", "1_.jpg", "db.sqlite"), names);
        }
    }

    @Test
    public void restoreBringsBackTheExportedData() throws IOException {
        BackupRestoreActivity activity = open(true);
        putPicture();
        File backup = export(activity, false);
        try (ZipFile zip = new ZipFile(backup)) {
            // The pictures box was unchecked, so the picture must be missing from the archive even
            // though it exists on disk.
            assertNull(zip.getEntry("1_.jpg"));
        }
        addList(activity, "After the backup");

        restore(activity, document(backup));
        assertEquals(activity.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        // The list added after the backup is gone while the demo shop is back, so restore replaces
        // the database rather than merging into it.
        assertFalse(hasList(activity, "After the backup"));
        assertTrue(hasList(activity, activity.getString(R.string.example_shop)));
    }

    @Test
    public void aFileThatIsNotABackupIsRejected() throws IOException {
        BackupRestoreActivity activity = open(true);
        addList(activity, "Kept");
        putPicture();
        File text = folder.newFile("notes.txt");
        Files.write(text.toPath(), "not a backup".getBytes());

        // A plain file Uri rather than a provider document; the resolver opens it directly.
        restore(activity, Uri.fromFile(text));
        assertEquals(activity.getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
        // After the rejection both the database and the picture folder are untouched, so the
        // content is checked before anything is deleted.
        assertTrue(hasList(activity, "Kept"));
        assertTrue(new File(Paths.PICTURE_PATH, "1_.jpg").exists());
    }

    @Test
    public void aBackupFromANewerVersionIsRejected() throws IOException {
        BackupRestoreActivity activity = open(true);
        // The backup is exported before the marker list and the picture exist, so finding them
        // afterwards shows the restore did not run.
        File backup = export(activity, false);
        addList(activity, "Kept");
        putPicture();
        // The same backup, marked as written by a newer version.
        File newer = folder.newFile("newer.sbk");
        try (ZipFile zip = new ZipFile(backup); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(newer))) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                out.putNextEntry(new ZipEntry(entry.getName()));
                // Every entry is copied unchanged except the info entry, whose content is replaced
                // with 4.
                out.write(entry.getName().equals("01info.txt") ? "4".getBytes() : zip.getInputStream(entry).readAllBytes());
            }
        }

        restore(activity, document(newer));
        assertEquals(activity.getString(R.string.backup_created_from_a_newer), ShadowToast.getTextOfLatestToast());
        assertTrue(hasList(activity, "Kept"));
        assertTrue(new File(Paths.PICTURE_PATH, "1_.jpg").exists());
    }

    @Test
    public void aVersionTwoBackupRestoresItsListsWithTheirRemoteLink() throws Exception {
        BackupRestoreActivity activity = open(true);
        // The first list of type 0 from the current database is taken as the one to write into the
        // hand-built backup.
        SQLiteDatabase db = new Database(activity).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `Lists` WHERE `Type`=0", null);
        c.moveToFirst();
        EntryList list = new EntryList(c, null);
        c.close();
        db.close();
        // The remote id is set only on the object and so reaches the backup JSON alone. The
        // database is not changed, so reading 7 later can only come from the restore.
        list.setRemoteId(7);
        File backup = folder.newFile("old.sbk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            // A version 2 backup consists of the info entry plus four JSON files, here with one
            // list and everything else empty.
            String[][] files = {{"01info.txt", "2"}, {"02lists.txt", "[" + list.getFullJsonObject() + "]"},
                    {"03entries.txt", "[]"}, {"04usedEntries.txt", "[]"}, {"05amountTypes.txt", "[]"}};
            for (String[] file : files) {
                out.putNextEntry(new ZipEntry(file[0]));
                out.write(file[1].getBytes());
            }
        }

        restore(activity, document(backup));
        assertEquals(activity.getString(R.string.restore_successful), ShadowToast.getTextOfLatestToast());
        db = new Database(activity).getReadableDatabase();
        // Looks the list up by its id and expects the remote id 7 from the backup.
        c = db.rawQuery("SELECT `RemoteId` FROM `Lists` WHERE `ID`=?", new String[]{"" + list.getId()});
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        c.close();
        db.close();
    }
}
