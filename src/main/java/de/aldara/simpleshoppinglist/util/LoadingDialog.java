/*
 * Shows a dialog with an indeterminate spinner and a text while a Runnable runs on a background
 * thread, then closes it and optionally runs a callback. As an AsyncTask, onPreExecute builds and
 * shows the dialog on the UI thread, doInBackground runs the job, and onPostExecute dismisses the
 * dialog before calling onFinished. The dialog field is set only in show, so hide and
 * onPostExecute both need show to have run first.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.aldara.simpleshoppinglist.R;

public class LoadingDialog extends AsyncTask<String, String, String> {

    private final Context contxt;
    private final Runnable job;
    /**
     * String resource id shown beside the spinner.
     */
    private final int textId;
    /**
     * Optional; null means nothing runs after the job. It must be set before the task finishes to
     * be picked up.
     */
    private Runnable onFinished;
    /**
     * Null until show builds it.
     */
    private AlertDialog dialog;

    /**
     * Uses R.string.loading as the text.
     */
    public LoadingDialog(Context c, Runnable job) {
        this(c, R.string.loading, job);
    }

    public LoadingDialog(Context c, int textId, Runnable job) {
        contxt = c;
        this.job = job;
        this.textId = textId;
    }

    /**
     * Builds the content in code: a horizontal row with the spinner, then the text, both centred,
     * with 60 px padding around the row.
     */
    public void show() {
        LinearLayout parentLayout = new LinearLayout(contxt);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setPadding(60, 60, 60, 60);
        parentLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.CENTER;
        parentLayout.setLayoutParams(parentParams);

        ProgressBar pb1 = new ProgressBar(contxt);

        pb1.setIndeterminate(true);
        pb1.setPadding(0, 0, 60, 0);
        // The spinner shares parentParams, so it is also wrap-content and centred; its right
        // padding of 60 px keeps it away from the text.
        pb1.setLayoutParams(parentParams);

        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.gravity = Gravity.CENTER;

        TextView tv1 = new TextView(contxt);
        tv1.setText(textId);
        tv1.setTextColor(Color.parseColor("#000000"));
        tv1.setTextSize(20);
        tv1.setPadding(20, 0, 0, 0);
        tv1.setLayoutParams(childParams);

        parentLayout.addView(pb1);
        parentLayout.addView(tv1);

        AlertDialog.Builder dialogBuilder = DialogHelper.getBuilder(contxt);
        // Cancelable, so the user can dismiss the dialog; no cancel listener is set, so the
        // background job keeps running.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setView(parentLayout);
        dialog = dialogBuilder.create();
        dialog.show();


        // Narrows the shown dialog window to its content instead of the default width; copying the
        // attributes first keeps all other window settings.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Throws NullPointerException if show was never called.
     */
    public void hide() {
        dialog.dismiss();
    }

    /**
     * Before starting background thread Show Progress Bar Dialog
     */
    @Override
    protected void onPreExecute() {
        show();
    }

    /**
     * Runs the job in the background
     */
    protected String doInBackground(String... args) {
        // Runs on the worker thread, so the job must not touch views; the returned result is
        // unused.
        job.run();
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread after the job returns; the dialog is dismissed first, so the
        // callback sees it gone.
        dialog.dismiss();
        if (onFinished != null) {
            onFinished.run();
        }
    }

    public void setOnFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }
}
