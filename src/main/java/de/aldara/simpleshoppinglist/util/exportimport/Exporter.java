/*
 * Builds a .sbk zip backup in a user-chosen document directory: a one-line version file, a copy of
 * the SQLite database and, on request, every .jpg in the picture folder. Temporary copies go into
 * the app's files directory. Their paths are handed to Compress, which streams the zip into the
 * document through the content resolver. The version written here (3) is what ImportAsyncTask
 * reads to choose its whole-database restore.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

import android.content.Context;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class Exporter {

    private static final String TAG = "Exporter";
    /**
     * Written as plain text into 01info.txt; the importer refuses any value above 3 as coming from
     * a newer app.
     */
    private static final int EXPORT_VERSION = 3;
    private Context context;

    public Exporter(Context context) {
        this.context = context;
    }

    public DocumentFile saveToPath(DocumentFile dir, boolean includeImages) throws IOException {
        //files to include in the zip
        List<File> includedFiles = new ArrayList<>();

        //create new backup file
        String baseName = "ssl_backup_" + Database.stampWithoutSpaceholders();
        // The document is created before any content exists and is filled only at the end, once
        // every file to include has been gathered.
        DocumentFile backupFile = dir.createFile("application/octet-stream", baseName + ".sbk");

        if (includeImages) {
            includedFiles.addAll(pictureFiles());
        }

        String tmpDir = context.getFilesDir().getAbsolutePath() + "/";

        //create info file
        File infoFile = new File(tmpDir + "01info.txt");
        // A leftover info file from an earlier export is removed first; if that deletion fails,
        // the info file is left out of the list instead of being rewritten.
        if (infoFile.exists()) {
            if (!infoFile.delete()) {
                Log.e(TAG, "Error creating temp info file");
            } else {
                writeStringToFile(infoFile, "" + EXPORT_VERSION);
                includedFiles.add(infoFile);
            }
        } else {
            writeStringToFile(infoFile, "" + EXPORT_VERSION);
            includedFiles.add(infoFile);
        }

        //get db
        File dbFile = new File(context.getFilesDir().getParentFile().getAbsolutePath() + "/databases/ShoppingList");

        //copy db to temp file
        File tmpDBFile = new File(tmpDir + "db.sqlite");
        // The live database is copied rather than zipped in place, so the archive entry gets the
        // name db.sqlite that the importer looks for.
        try (FileInputStream input = new FileInputStream(dbFile); FileOutputStream output = new FileOutputStream(tmpDBFile)) {
            IOUtils.copy(input, output);
        }
        includedFiles.add(tmpDBFile);

        //get all files
        String[] paths = new String[includedFiles.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = includedFiles.get(i).getAbsolutePath();
        }

        //compress to zip
        OutputStream outputStream = context.getContentResolver().openOutputStream(backupFile.getUri());
        try {
            new Compress(paths, outputStream).zip();
        } finally {
            outputStream.close();
        }

        return backupFile;
    }

    private List<File> pictureFiles() {
        List<File> includedFiles = new ArrayList<>();
        File picturesFolder = new File(Paths.PICTURE_PATH);
        // A missing folder is created first; if it still is not a listable directory, the problem
        // is logged and no pictures are added, and the export goes on.
        if ((!picturesFolder.exists() && !picturesFolder.mkdirs()) || !picturesFolder.isDirectory() || picturesFolder.listFiles() == null) {
            Log.e(TAG, "sth went wrong " + picturesFolder.exists() + picturesFolder.isDirectory() + (picturesFolder.listFiles() != null) + picturesFolder.getAbsolutePath());
        } else {
            for (File f : picturesFolder.listFiles()) {
                if (f.getName().endsWith(".jpg")) {
                    includedFiles.add(f);
                }
            }
        }
        return includedFiles;
    }

    private void writeStringToFile(File infoFile, String s) throws IOException {
        try (FileOutputStream outputStream = new FileOutputStream(infoFile)) {
            outputStream.write(s.getBytes());
        }
    }
}
