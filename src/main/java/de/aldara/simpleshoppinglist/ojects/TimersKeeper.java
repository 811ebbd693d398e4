/*
 * Holds one process-wide SparseArray of Timer objects keyed by int.
 */
package de.aldara.simpleshoppinglist.ojects;

import android.util.SparseArray;

import de.aldara.simpleshoppinglist.util.Timer;

public class TimersKeeper {
    public static final SparseArray<Timer> timers = new SparseArray<>();
}
