/*
 * Keeps one process-wide map from entry id to a local picture file, built by scanning the picture
 * folder. refresh builds a fresh map from a scan and swaps it in whole. The synchronized add,
 * remove and get methods change or read one entry at a time. File names are expected to begin with
 * the numeric id, followed by an underscore.
 */
package de.aldara.simpleshoppinglist.util;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageCache {

	private static final String TAG = "ImageCache";
	public static final ImageCache instance = new ImageCache();

	private Map<Integer, File> localImages;


	private ImageCache() {
		localImages = new HashMap<>();
	}

	public void refresh() {
		long start = System.currentTimeMillis();

		Map<Integer, File> newmap = new HashMap<>();
		File folder = new File(Paths.PICTURE_PATH);
		File[] files;
		// mkdirs creates the folder on first use. If listing fails, the map still ends up replaced
		// by an empty one.
		if ((folder.exists() || folder.mkdirs()) && folder.isDirectory() && (files = folder.listFiles()) != null) {
			for(File pic : files) {
				String[] el = pic.getName().split("_");
				try {
					// Example: a file named 42_a.jpg is stored under id 42. If two files share an
					// id, the one listed later replaces the earlier one.
					newmap.put(Integer.parseInt(el[0]), pic);
				} catch (Exception e) {
					// files without a numeric id prefix are skipped
				}
			}
		} else {
			Log.e(TAG, "sth went wrong " + folder.exists() + folder.isDirectory() + (folder.listFiles() != null) + folder.getAbsolutePath());
		}
		// The new map replaces the old one in a single assignment rather than being merged into
		// it.
		localImages = newmap;
		Log.i(TAG, "Refresh took: " + (System.currentTimeMillis() - start) + "ms");
	}

	public synchronized void addOneFile(int entryID, File file) {
		localImages.put(entryID, file);
	}

	public synchronized void removeFile(int entryID) {
		localImages.remove(entryID);
	}

	public synchronized File getLocalImage(int entryID) {
		return localImages.get(entryID);
	}


	public static ImageCache getInstance() {
		return instance;
	}
}
