/*
 * Decodes an image file into a Bitmap off the UI thread and delivers it either to a
 * DetailActivity, with a progress bar and an executer report, or to a plain ImageView.
 * onPreExecute shows the progress bar and doInBackground decodes the file. onPostExecute hands
 * over the bitmap, reports SUCCESS or IMAGE_NOT_LOADED, and hides the bar.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import de.aldara.simpleshoppinglist.activities.DetailActivity;

import java.io.File;

public class ImageLoader extends AsyncTask<Integer, Integer, Bitmap>{

    final File file;
    DetailActivity detailActivity;
    ProgressBar progressBar;
    ImageView imageView;
    AsyncTaskExecuter executer;

    public ImageLoader(File file, DetailActivity detailActivity, ProgressBar progressBar, AsyncTaskExecuter executer) {
        this.file = file;
        this.detailActivity = detailActivity;
        this.progressBar = progressBar;
        this.executer = executer;
    }

    /**
     * In ImageView mode the progress bar and executer stay null, so nothing is shown or reported.
     */
    public ImageLoader(File file, ImageView imageView) {
        this.file = file;
        this.imageView = imageView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bitmap doInBackground(Integer... integers) {
        Bitmap bitmap = null;
        try {
            // decodeFile yields null for a missing or undecodable file, and running out of memory
            // also leaves null; onPostExecute reports a null result as IMAGE_NOT_LOADED.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError | Surface.OutOfResourcesException ex) {
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (result != null) {
            if (detailActivity != null) {
                detailActivity.setBitmap(result);
            }
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
            if (executer != null) {
                executer.finishedAsyncTask(AsyncTaskTypes.IMAGE_LOADER, AsyncTaskResults.SUCCESS, "");
            }
        } else {
            if (executer != null) {
                executer.finishedAsyncTask(AsyncTaskTypes.IMAGE_LOADER, AsyncTaskResults.IMAGE_NOT_LOADED, "");
            }
        }

        // The bar is hidden on success and on failure alike.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
