/*
 * A generic one-method callback through which a task hands back its result.
 */
package de.aldara.simpleshoppinglist.asynctasks;

public interface AsyncTaskFinished<T> {
    void finished(T result);
}
