package de.aldara.simpleshoppinglist.activities.common;

import android.app.Activity;

/**
 * An activity that can reload its data and control syncing ("reload"/"disable sync"/"force sync")
 */
public interface ReloadActivity {
    /**
     * Gives callers the Activity behind this interface for work that needs it.
     */
    Activity getActivity();
    void reloadData();
    void disableSync();
    void forceSync();
}
