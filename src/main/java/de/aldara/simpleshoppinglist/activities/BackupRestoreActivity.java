package de.aldara.simpleshoppinglist.activities;

import android.os.Bundle;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.WriteStorageActivity;

/**
 * Backup and restore of the data. For now only an empty screen with the members other classes
 * call.
 */
public class BackupRestoreActivity extends WriteStorageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_empty);
    }

    public void finishedImport(int stringResId) {
    }
}
