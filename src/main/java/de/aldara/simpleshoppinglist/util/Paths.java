/*
 * Folder paths for the app's pictures under the public Pictures directory, with remote pictures in
 * a subfolder; both are fixed when the class loads.
 */
package de.aldara.simpleshoppinglist.util;

import android.os.Environment;

public class Paths {
    public static final String PICTURE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Shopping List";
    public static final String REMOTE_PICTURE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Shopping List/remote";
}
