/*
 * Wraps one private SharedPreferences file with typed access. Each enum constant's name is used as
 * its preference key, so renaming a constant leaves its stored value unread. Getters supply
 * per-key defaults in code, and setters write through an editor with apply, which saves in the
 * background. applyDarkMode maps the stored DARK_MODE number onto AppCompat's night mode, and
 * isAddonBought treats the all-purchase flag as unlocking every add-on.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import de.aldara.simpleshoppinglist.R;

public class MySettings {
    private final static String TAG = "MySettings";

    /**
     * Stored values of DARK_MODE. 0 is also what getInt returns for an unset key, so a fresh
     * install follows the system.
     */
    private final static int DARK_MODE_AUTO = 0;
    private final static int DARK_MODE_ON = 1;
    private final static int DARK_MODE_OFF = 2;
    private static final int mode = Context.MODE_PRIVATE;
    private static final String prefs = "D-Vincenz_SSL";
    private SharedPreferences preferences;
    private Context context;


    public MySettings(Context c) {
        preferences = c.getSharedPreferences(prefs, mode);
        this.context = c;
    }

    public String getAppKey() {
        return getString(STRING_KEY.APP_KEY);
    }

    public void setAppKey(String key) {
        setStringNow(STRING_KEY.APP_KEY, key);
    }

    /**
     * A stored value outside 0 to 2 matches no case and leaves the app-wide night mode unchanged.
     */
    public void applyDarkMode() {
        switch (getInt(INT_KEY.DARK_MODE)) {
            case DARK_MODE_AUTO: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            }
            case DARK_MODE_ON: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            }
            case DARK_MODE_OFF: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            }
        }
    }

    /**
     * Every key defaults to 0 except LAST_MODE, which defaults to 1.
     */
    public int getInt(INT_KEY key) {
        int defaultValue = 0;
        switch (key) {
            case LAST_MODE:
                defaultValue = 1;
        }
        return preferences.getInt(key.toString(), defaultValue);
    }

    /**
     * Only SPLIT_WORD has a localized default; all other keys give "" when unset, so getAppKey
     * returns "" rather than null.
     */
    public String getString(STRING_KEY key) {
        String defaultValue = "";
        switch (key) {
            case SPLIT_WORD:
                defaultValue = context.getString(R.string.and);
                break;
        }
        return preferences.getString(key.toString(), defaultValue);
    }

    /**
     * The listed keys default to on until the user changes them; every other flag defaults to off.
     */
    public boolean getBoolean(BOOL_KEY key) {
        boolean defaultValue = false;
        switch (key) {
            case REOPEN_ADD_DIALOG:
            case KEEP_SCREEN_ON:
            case AUTO_DELETE_LIST:
            case LOCK_SCREEN_ORIENTATION:
            case EXTENDED_ADDING:
            case SHOW_BIG_CAMERA_PLACEHOLDER:
            case SHOW_RECIPE_IMAGES:
                defaultValue = true;
                break;
        }
        return preferences.getBoolean(key.toString(), defaultValue);
    }

    /**
     * Each "Now" setter applies its own edit. Use getEditor to group several changes, which the
     * caller must then apply or commit.
     */
    public void setIntNow(INT_KEY key, int value) {
        preferences.edit().putInt(key.toString(), value).apply();
    }

    public void setStringNow(STRING_KEY key, String value) {
        preferences.edit().putString(key.toString(), value).apply();
    }

    public void setBooleanNow(BOOL_KEY key, boolean value) {
        preferences.edit().putBoolean(key.toString(), value).apply();
    }

    public SharedPreferences.Editor getEditor() {
        return preferences.edit();
    }

    /**
     * For example, IAB_EXPORT_BOUGHT false with IAB_ALL_BOUGHT true gives true.
     */
    public boolean isAddonBought(BOOL_KEY key) {
        return getBoolean(key) || getBoolean(BOOL_KEY.IAB_ALL_BOUGHT);
    }

    /**
     * The names are stored keys, so the mixed-case ones must keep their exact spelling.
     */
    public enum BOOL_KEY {
        WRITE_STORAGE_PERMISSION_DENIED,
        PUDDING_PICTURE_CREATED,
        AUTO_DELETE_LIST,
        KEEP_SCREEN_ON,
        LOCK_SCREEN_ORIENTATION,
        REOPEN_ADD_DIALOG,
        IAB_SYNC_LISTS_BOUGHT,
        IAB_NO_ADS_BOUGHT,
        IAB_EXPORT_BOUGHT,
        IAB_EXTERNAL_RECIPES,
        IAB_ALL_BOUGHT,
        HELP_LISTS_SHOWN,
        IAB_RECIPE_LISTS,
        HELP_CATS_SHOWN,
        HELP_RECIPES_SHOWN,
        HELP_ENTRIES_SHOWN,
        HELP_RECIPE_SHOWN,
        EXTENDED_ADDING,
        DO_NOT_INSERT_INGREDIENT_AMOUNT,
        RECIPE_LIST_FEATURE_WAS_INTRODUCED,
        NAV_DRAWER_FORCED,
        ANALYTICS_OPTED_IN,
        RecipeListsAlphabetical,
        EntryListsAlpabetical,
        SHOW_BIG_CAMERA_PLACEHOLDER,
        SHOW_RECIPE_IMAGES,
    }

    public enum STRING_KEY {
        SPLIT_WORD,
        APP_KEY,
        APP_UUID,
        EXTERNAL_RECIPE_SCRAPERS_V2,
    }

    public enum INT_KEY {
        LAST_MODE,
        START_COUNTER,
        DARK_MODE,
    }
}
