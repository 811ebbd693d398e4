/*
 * Runs an export off the main thread. It first prunes picture files no longer referenced by active
 * entries, then has Exporter write the backup into the chosen directory. Finally it reports the
 * outcome and the created document back through Callback on the main thread.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

import android.content.Context;
import android.os.AsyncTask;

import androidx.documentfile.provider.DocumentFile;

import java.io.IOException;

public class ExportAsyncTask extends AsyncTask<String, String, Boolean> {

    private final Callback activity;
    private final boolean backupImages;
    private final DocumentFile backupDir;
    private DocumentFile backupFile;

    public ExportAsyncTask(Callback activity, boolean backupImages, DocumentFile backupDir) {
        this.activity = activity;
        this.backupImages = backupImages;
        this.backupDir = backupDir;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        Exporter exporter = new Exporter(activity.getContext());
        try {
            PictureDatabaseIntegrityChecker.getInstance(activity.getContext()).checkIntegrityAndFix();
            backupFile = exporter.saveToPath(backupDir, backupImages);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the callback receives null, so it must not use the file when valid is
            // false.
            backupFile = null;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        activity.finishedExports(success, backupFile);
    }

    public interface Callback {
        Context getContext();

        void finishedExports(boolean valid, DocumentFile backupFile);
    }
}
