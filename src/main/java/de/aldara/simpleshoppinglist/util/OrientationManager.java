/*
 * Holds, for the whole process, the orientation that activities are pinned to when the
 * LOCK_SCREEN_ORIENTATION setting is on; when it is off, activities follow the sensor freely.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class OrientationManager {
    private static final OrientationManager instance = new OrientationManager();

    public static OrientationManager getInstance() {
        return instance;
    }

    /**
     * Taken from the first activity locked, then reused by every later lock until reset clears it.
     */
    private Integer lockedOrientation = null;

    private OrientationManager() {
    }

    public void lock(Activity activity) {
        if (!new MySettings(activity).getBoolean(MySettings.BOOL_KEY.LOCK_SCREEN_ORIENTATION)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            return;
        }
        if (lockedOrientation == null) {
            lockedOrientation = activity.getResources().getConfiguration().orientation;
        }
        int locked;
        // Only landscape maps to sensor-landscape; every other value maps to sensor-portrait. Both
        // still allow a 180-degree flip.
        if (lockedOrientation == Configuration.ORIENTATION_LANDSCAPE) locked = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        else locked = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        activity.setRequestedOrientation(locked);
    }

    public void reset() {
        lockedOrientation = null;
    }
}
