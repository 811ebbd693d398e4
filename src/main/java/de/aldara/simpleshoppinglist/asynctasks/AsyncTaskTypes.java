/*
 * Tells AsyncTaskExecuter.finishedAsyncTask which background task is reporting.
 */
package de.aldara.simpleshoppinglist.asynctasks;

public enum AsyncTaskTypes {
    SHARE_LIST,
    SYNC_UP,
    SYNC_DOWN,
    SUBSCRIBE_LIST,
    IMAGE_LOADER,
    SHARE_RECIPE,
    IMPORT_RECIPE,
}
