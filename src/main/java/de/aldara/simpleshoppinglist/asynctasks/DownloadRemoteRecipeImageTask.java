/*
 * Downloads a recipe's remote picture into the remote picture folder on a background thread. It
 * then refreshes the shared ImageCache and passes a Boolean to an optional callback on the UI
 * thread. A static set of picture names in progress, shared by all instances, keeps two tasks from
 * fetching the same name at once; doInBackground adds the name before working and removes it in a
 * finally block. The file is written only when storage write permission is granted, the name is
 * non-empty, no file exists yet and the resolved path stays inside the folder.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.RecipeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Response;

public class DownloadRemoteRecipeImageTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Access is synchronized on the set itself, and the check and the add happen in one block, so
     * two tasks can't both pass the contains test.
     */
    private final static HashSet<String> runningDownloads = new HashSet<>();

    private final Context context;
    private final AsyncTaskFinished<Boolean> finishedCallback;
    private final RecipeService api;
    private final ListEntry recipe;

    public DownloadRemoteRecipeImageTask(Context context, ListEntry recipe, AsyncTaskFinished<Boolean> finishedCallback) {
        this.api = ApiFactory.create(RecipeService.class);
        this.context = context;
        this.recipe = recipe;
        this.finishedCallback = finishedCallback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String remotePicture = recipe.getRemotePicture();

        synchronized (runningDownloads) {
            if (runningDownloads.contains(remotePicture)) {
                // False means only that another task is already fetching this name; a run that
                // completes returns true even when nothing was written.
                return false;
            }
            runningDownloads.add(remotePicture);
        }

        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                recipe.loadImage();
                String fileName = recipe.getRemotePicture();
                File imageFolder = new File(Paths.REMOTE_PICTURE_PATH);
                File imageFile = new File(imageFolder, fileName);

                if (!Util.stringNullOrEmpty(fileName) && !imageFile.exists()) {
                    try {
                        if (isInsideFolder(imageFolder, imageFile)) {
                            Response<ResponseBody> response = api.downloadPicture(fileName).execute();
                            if (response.isSuccessful()) {
                                // Checked again after the request, so a file that appeared in the
                                // meantime isn't overwritten.
                                if (!imageFile.exists()) {
                                    try (ResponseBody body = response.body(); FileOutputStream out = new FileOutputStream(imageFile)) {
                                        IOUtils.copy(body.byteStream(), out);
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs whether or not a file was written, including when permission is missing.
            ImageCache.getInstance().refresh();
        } finally {
            synchronized (runningDownloads) {
                runningDownloads.remove(remotePicture);
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The appended separator stops
     * a sibling prefix from matching: folder /a/img becomes /a/img/, so /a/imgX/p.jpg is rejected
     * while /a/img/p.jpg is accepted.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void onPostExecute(Boolean downloadSuccessful) {
        super.onPostExecute(downloadSuccessful);
        if (finishedCallback != null) {
            finishedCallback.finished(downloadSuccessful);
        }
    }
}
