package de.aldara.simpleshoppinglist.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.WriteStorageActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.exportimport.ExportAsyncTask;
import de.aldara.simpleshoppinglist.util.exportimport.ImportAsyncTask;

import java.io.FileNotFoundException;

/**
 * Backup into a folder the user chooses, and restore from a backup file the user picks. Both need
 * the export add-on: the drawer opens this screen without the check that Settings makes.
 */
public class BackupRestoreActivity extends WriteStorageActivity implements ExportAsyncTask.Callback {

    private CheckBox picturesCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppThemeSettings);
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_backup_restore);

        changeNavigationBarColor(R.color.my_blue);

        picturesCheckBox = findViewById(R.id.backup_pictures_checkbox);
        findViewById(R.id.export_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExportBought())
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), Constants.REQUEST_CHOOSE_FOLDER);
            }
        });
        findViewById(R.id.import_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isExportBought()) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, Constants.REQUEST_CHOOSE_FILE);
                }
            }
        });
        // Pictures are read from and restored into external storage.
        checkPermission(true);
    }

    /**
     * Shows the buy request, as Settings does, when the export add-on is not bought.
     */
    private boolean isExportBought() {
        if (new MySettings(this).isAddonBought(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT))
            return true;
        Util.showBuyRequest(this, R.string.funciton_not_available_message);
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == Constants.REQUEST_CHOOSE_FOLDER) {
                new ExportAsyncTask(this, picturesCheckBox.isChecked(), DocumentFile.fromTreeUri(this, data.getData())).execute();
            }
            if (requestCode == Constants.REQUEST_CHOOSE_FILE) {
                try {
                    new ImportAsyncTask(this, getContentResolver().openInputStream(data.getData())).execute();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    finishedImport(R.string.error_occured);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finishedExports(boolean valid, DocumentFile backupFile) {
        if (valid)
            Toast.makeText(this, getString(R.string.backup_saved, backupFile.getName()), Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, R.string.error_occured, Toast.LENGTH_LONG).show();
    }

    public void finishedImport(int stringResId) {
        Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
    }
}
