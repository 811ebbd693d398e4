/*
 * Shows the general settings screen. onResume copies stored values from MySettings into
 * checkboxes, a text field and a spinner, and onPause writes them all back, so edits persist when
 * the screen is left. Two controls also act at once: the dark mode spinner stores and applies its
 * choice on selection, and the orientation checkbox stores its state and re-locks the orientation.
 * The rows open other screens: three open UniqueStringsActivity for a given table and column, one
 * opens the purchases screen, and one opens backup and restore but only if the export addon is
 * bought.
 */
package de.aldara.simpleshoppinglist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.OrientationManager;
import de.aldara.simpleshoppinglist.util.Util;

import java.util.Arrays;

/**
 * The general Settings of the app.
 */
public class SettingsActivity extends TopActivity {

    private CheckBox autoDeleteListCheckBox;
    private Spinner darkModeSpinner;
    private CheckBox keepScreenOnCheckBox;
    private CheckBox lockScreenOrientationCheckBox;
    private CheckBox reopenDialogCheckBox;
    private CheckBox extendedAddingCheckBox;
    private EditText splitWordInput;
    private CheckBox enableAnalyticsCheckbox;
    /**
     * Created in onCreate before bindViews; loading, saving and both control listeners read from
     * it, so none of them may run earlier.
     */
    private MySettings settings;
    /**
     * Same object as this; the anonymous listeners use it where an Activity is needed.
     */
    private Activity activity = this;
    private CheckBox insertIngredientAmountsCheckbox;

    /**
     * Opens backup and restore only when the export addon purchase is recorded; otherwise a buy
     * request with a not-available message is shown.
     */
    private void showBackupRestoreActivity() {
        if (settings.isAddonBought(MySettings.BOOL_KEY.IAB_EXPORT_BOUGHT)) {
            Intent i = new Intent(activity, BackupRestoreActivity.class);
            startActivity(i);
        } else {
            Util.showBuyRequest(activity, R.string.funciton_not_available_message);
        }
    }

    /**
     * Lists the Name column of the UsedEntries table, the stored autocomplete words, with hasSorti
     * false.
     */
    private void showOldEntriesActivity() {
        showUniqueStringActivity("UsedEntries", "Name", R.string.there_are_no_autocomplete_entries, R.string
                .title_activity_autocomplete_dictionary, false);

    }
    private void showSectionsActivity() {
        showUniqueStringActivity("Sections", "Section", R.string.there_are_no_sections,
                R.string.sections, false);
    }

    /**
     * Amount types are the only list opened with hasSorti set to true.
     */
    private void showAmountTypesActivity() {
        showUniqueStringActivity("AmountTypes", "AmountType", R.string.there_are_no_amount_types,
                R.string.amount_types, true);
    }

    /**
     * Passes the table and column names, plus string resource ids for the empty-list message and
     * the title, as extras that UniqueStringsActivity reads under its EXTRA_ keys.
     */
    private void showUniqueStringActivity(String tableName, String columnName, int noString, int headerString, boolean
            hasSorti) {
        Intent i = new Intent(this, UniqueStringsActivity.class);
        i.putExtra(UniqueStringsActivity.EXTRA_TABLE_NAME, tableName);
        i.putExtra(UniqueStringsActivity.EXTRA_COLUMN_NAME, columnName);
        i.putExtra(UniqueStringsActivity.EXTRA_MESSAGE_ID, noString);
        i.putExtra(UniqueStringsActivity.EXTRA_TITLE_ID, headerString);
        i.putExtra(UniqueStringsActivity.EXTRA_HAS_SORTI, hasSorti);
        startActivity(i);
    }

    private void showIAPActivity() {
        startActivity(new Intent(this, IabActivity.class));
    }

    /**
     * Copies each stored value into its control. The amounts checkbox is inverted: it is checked
     * when DO_NOT_INSERT_INGREDIENT_AMOUNT is false. The spinner index comes straight from the
     * stored int, matching the adapter order auto, on, off (0, 1, 2). Changing the orientation
     * checkbox here fires its listener, which stores the same value and locks the orientation
     * again.
     */
    private void loadData() {
        autoDeleteListCheckBox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.AUTO_DELETE_LIST));
        splitWordInput.setText(settings.getString(MySettings.STRING_KEY.SPLIT_WORD));
        keepScreenOnCheckBox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.KEEP_SCREEN_ON));
        lockScreenOrientationCheckBox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.LOCK_SCREEN_ORIENTATION));
        reopenDialogCheckBox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.REOPEN_ADD_DIALOG));
        extendedAddingCheckBox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.EXTENDED_ADDING));
        insertIngredientAmountsCheckbox.setChecked(!settings.getBoolean(MySettings.BOOL_KEY.DO_NOT_INSERT_INGREDIENT_AMOUNT));
        enableAnalyticsCheckbox.setChecked(settings.getBoolean(MySettings.BOOL_KEY.ANALYTICS_OPTED_IN));
        darkModeSpinner.setSelection(settings.getInt(MySettings.INT_KEY.DARK_MODE));
    }

    /**
     * Writes every control back under its key. The amounts checkbox is inverted again, so the
     * stored key keeps its negative meaning: a checked box stores DO_NOT_INSERT_INGREDIENT_AMOUNT
     * as false.
     */
    private void saveData() {
        boolean autoDelete = autoDeleteListCheckBox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.AUTO_DELETE_LIST, autoDelete);

        boolean keepScreenOn = keepScreenOnCheckBox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.KEEP_SCREEN_ON, keepScreenOn);

        boolean lockScreenOrientation = lockScreenOrientationCheckBox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.LOCK_SCREEN_ORIENTATION, lockScreenOrientation);

        boolean reopenDialog = reopenDialogCheckBox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.REOPEN_ADD_DIALOG, reopenDialog);

        boolean extendedAdding = extendedAddingCheckBox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.EXTENDED_ADDING, extendedAdding);

        boolean insertAmounts = insertIngredientAmountsCheckbox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.DO_NOT_INSERT_INGREDIENT_AMOUNT, !insertAmounts);

        boolean analytics = enableAnalyticsCheckbox.isChecked();
        settings.setBooleanNow(MySettings.BOOL_KEY.ANALYTICS_OPTED_IN, analytics);

        String splitWord = splitWordInput.getText().toString();
        settings.setStringNow(MySettings.STRING_KEY.SPLIT_WORD, splitWord);

        // Stores the spinner position, the same index that loadData passes to setSelection.
        settings.setIntNow(MySettings.INT_KEY.DARK_MODE, darkModeSpinner.getSelectedItemPosition());

        // Reloads the controls so they show exactly what was stored, for example the split word as
        // saved.
        loadData();
    }

    private void toast(String s) {
        Toast.makeText(this,
                s, Toast.LENGTH_LONG).show();
    }

    private void bindViews() {
        autoDeleteListCheckBox = findViewById(R.id.auto_delete_list_check_box);
        keepScreenOnCheckBox = findViewById(R.id.keep_screen_on_check_box);
        lockScreenOrientationCheckBox = findViewById(R.id.lock_screen_orientation_check_box);
        reopenDialogCheckBox = findViewById(R.id.reopen_dialog_check_box);
        extendedAddingCheckBox = findViewById(R.id.extended_adding_checkbox);
        splitWordInput = findViewById(R.id.split_word_input);
        insertIngredientAmountsCheckbox = findViewById(R.id.insertIngredientAmountsCbx);
        enableAnalyticsCheckbox = findViewById(R.id.enable_analytics);
        darkModeSpinner = findViewById(R.id.dark_mode_spinner);
        // Stores and applies the chosen mode immediately instead of waiting for onPause.
        // Selections made from code, such as setSelection in loadData, can also reach this
        // listener.
        darkModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                settings.setIntNow(MySettings.INT_KEY.DARK_MODE, i);
                settings.applyDarkMode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The item order fixes the stored values: 0 is auto, 1 is on, 2 is off. Reordering these
        // items changes what existing stored ints mean.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                Arrays.asList(getString(R.string.dark_mode_auto), getString(R.string.on), getString(R.string.off)));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        darkModeSpinner.setAdapter(spinnerAdapter);


        // Stores the new state at once, then resets and re-locks through OrientationManager so
        // this screen follows the change right away.
        lockScreenOrientationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                settings.setBooleanNow(MySettings.BOOL_KEY.LOCK_SCREEN_ORIENTATION, b);
                OrientationManager.getInstance().reset();
                OrientationManager.getInstance().lock(activity);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_settings);
        changeNavigationBarColor(R.color.my_blue);

        // Must run before bindViews, because the listeners bound there write through settings.
        settings = new MySettings(this);
        bindViews();
        findViewById(R.id.edit_old_entries_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOldEntriesActivity();
            }
        });

        findViewById(R.id.iap_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIAPActivity();
            }
        });

        findViewById(R.id.edit_amount_types_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAmountTypesActivity();
            }
        });

        findViewById(R.id.backup_restore_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackupRestoreActivity();
            }
        });
        findViewById(R.id.edit_sections_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSectionsActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows values changed elsewhere, for example by the spinner
        // listener or after returning from another screen.
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on pause keeps edits however the screen is left, whether by back, the toolbar
        // home button or opening another screen.
        saveData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button closes the screen; onPause still runs and saves the values.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
