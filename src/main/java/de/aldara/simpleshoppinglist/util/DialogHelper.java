/*
 * Hands out AlertDialog builders bound to the given context through a private provider interface.
 * The one provider shown simply constructs a plain AlertDialog.Builder.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHelper {

	public static AlertDialog.Builder getBuilder(Context context) {
		return provider.getBuilder(context);
	}

	private interface AlertDialogProvider {

		AlertDialog.Builder getBuilder(Context context);
	}

	private static class BelowV21Provider implements AlertDialogProvider {
		@Override
		public AlertDialog.Builder getBuilder(Context context) {
			return new AlertDialog.Builder(context);
		}
	}

	/**
	 * Created once when the class loads and shared by every getBuilder call.
	 */
	private static final AlertDialogProvider provider = new BelowV21Provider();

}
