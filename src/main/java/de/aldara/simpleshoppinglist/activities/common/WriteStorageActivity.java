package de.aldara.simpleshoppinglist.activities.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.aldara.simpleshoppinglist.util.MySettings;

/**
 * Base for screens that need to write pictures to external storage. writePermissionGranted is
 * called whenever the permission is found granted. A refusal is remembered, so the user is not
 * asked again.
 */
public class WriteStorageActivity extends AdActivity {

    private static final int REQUEST_WRITE_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checks without asking, so subclasses that never call checkPermission still get
        // writePermissionGranted when the permission is already there.
        checkPermission(false);
    }

    /**
     * Calls writePermissionGranted if the permission is granted. Otherwise asks for it when ask is
     * true and the user has not refused it before.
     */
    protected void checkPermission(boolean ask) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            writePermissionGranted();
        } else if (ask && !new MySettings(this).getBoolean(MySettings.BOOL_KEY.WRITE_STORAGE_PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // An interrupted request comes back with no results and counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                writePermissionGranted();
            } else {
                new MySettings(this).setBooleanNow(MySettings.BOOL_KEY.WRITE_STORAGE_PERMISSION_DENIED, true);
            }
        }
    }

    /**
     * Called once the write permission is there. Does nothing here.
     */
    protected void writePermissionGranted() {
    }
}
