/*
 * Receives each finished task's type, result and message, and supplies tasks' Context.
 */
package de.aldara.simpleshoppinglist.asynctasks;

import android.content.Context;

public interface AsyncTaskExecuter {

    void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String message);
    Context getContext();
}
