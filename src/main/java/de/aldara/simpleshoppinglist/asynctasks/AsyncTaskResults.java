/*
 * Outcome codes that background tasks report through AsyncTaskExecuter.finishedAsyncTask.
 */
package de.aldara.simpleshoppinglist.asynctasks;

public enum AsyncTaskResults {
    CONNECTION_ERROR,
    SUCCESS,
    RESPONSE_ERROR,
    PARAMETER_ERROR,
    ALREADY_EXISTS,
    IMAGE_NOT_LOADED,
    NO_RECIPE_FOUND,
    UNSUPPORTED_URL,
}
