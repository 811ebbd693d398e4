/*
 * Renders shopping-list entries as rows and turns taps on those rows into database writes, dialogs
 * and screen changes. getView builds a fresh row for each position from the entry's section, text,
 * amount, price, note, image, check state and color mark. It then attaches listeners that write to
 * the database, close it, and call reloadData on the host (some also force a sync). The mode, edit
 * and display flags come from the constructor and setters. They decide which controls are visible
 * when a row is built. The click handlers read mode, edit and clickable again when they fire. The
 * options dialog hands edit, move, copy and delete to the methods below or to the activities set
 * through the setters.
 */
package de.aldara.simpleshoppinglist.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.DetailActivity;
import de.aldara.simpleshoppinglist.activities.EntriesActivity;
import de.aldara.simpleshoppinglist.activities.common.ReloadActivity;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskFinished;
import de.aldara.simpleshoppinglist.asynctasks.DownloadRemoteRecipeImageTask;
import de.aldara.simpleshoppinglist.asynctasks.ImageLoader;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.recipes.detail.RecipeActivity;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.text.DecimalFormat;
import java.util.List;

public class ListEntryAdapter extends ArrayAdapter<ListEntry> {
	private static final String TAG = "EntryListAdapter";
	public boolean forceNoSection = false;
	/**
	 * Only when this and edit are both true does a row show its move up and move down buttons.
	 */
	public boolean orderable = false;

	/**
	 * Host that supplies the Android Activity and the reloadData, forceSync and disableSync
	 * callbacks used after every change.
	 */
	private final ReloadActivity activity;
	/**
	 * The same list instance is passed to the ArrayAdapter superclass, so it is the adapter's
	 * backing list; it must be changed in place, never replaced, or getView and the superclass
	 * would disagree.
	 */
	private final List<ListEntry> shoppingEntries;

	/**
	 * Stays null until setDetailActivity is called; the options dialog skips its copy action while
	 * this is null.
	 */
	private DetailActivity detailActivity;
	/**
	 * Stays null until setEntriesActivity is called; the move and copy actions in the options
	 * dialog do nothing while this is null.
	 */
	private EntriesActivity entriesActivity;

	/**
	 * Row taps navigate only while clickable is true; isIgredient is forwarded as an extra to the
	 * detail screen; showFullPic and showCameraPlaceholder choose what setImage shows.
	 */
	private boolean clickable = true, groupMode, edit, isIgredient, showFullPic = false, showCameraPlaceholder = false;
	/**
	 * Compared both against Constants MODE_ values and against the REQUEST_SELECT_RECIPE codes, so
	 * one int selects both row layout and tap behaviour.
	 */
	private int mode;


	public ListEntryAdapter(final ReloadActivity activity, List<ListEntry> shoppingListEntry, int mode,
							boolean edit, boolean groupMode) {
		super(activity.getActivity(), R.layout.layout_entry, shoppingListEntry);
		this.activity = activity;
		this.shoppingEntries = shoppingListEntry;
		this.mode = mode;
		this.edit = edit;
		this.groupMode = groupMode;
	}

	/**
	 * Reads straight from the backing list, so an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public ListEntry getEntry(int position) {
		return shoppingEntries.get(position);
	}

	/**
	 * Copies into the existing list rather than swapping the reference, keeping the superclass's
	 * backing list in step; it does not notify observers itself.
	 */
	public void setShoppingEntries(List<ListEntry> shoppingListEntry) {
		this.shoppingEntries.clear();
		this.shoppingEntries.addAll(shoppingListEntry);
	}

	// A new row view is inflated on every call
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row_view;

		LayoutInflater inflater = (LayoutInflater) activity
				.getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate view
		row_view = inflater.inflate(R.layout.layout_entry, null);
		final ViewHolder holder = new ViewHolder(row_view);

		// tint the order buttons like the amount text
		ImageViewCompat
				.setImageTintList(holder.moveUpButton,
						ColorStateList.valueOf(holder.amountText.getTextColors().getDefaultColor()));
		ImageViewCompat
				.setImageTintList(holder.moveDownButton,
						ColorStateList.valueOf(holder.amountText.getTextColors().getDefaultColor()));

		// The holder is tagged, but convertView is never read, so the tag is not used to recycle
		// rows here.
		row_view.setTag(holder);

		final ListEntry listEntry = shoppingEntries.get(position);

		// set their sections
		if (groupMode && (position == 0 || (position > 0 && !shoppingEntries.get(position - 1).getSection().equals(listEntry.getSection())))) {
			// A header appears on the first row and wherever the section differs from the previous
			// row, e.g. sections A, A, B give headers at positions 0 and 2; entries of one section
			// share a header only when they are adjacent.
			holder.sectionsText.setVisibility(View.VISIBLE);
			// An empty section shows the without_section label; getSection must not return null,
			// because equals is called on it here and above.
			if (!listEntry.getSection().equals(""))
				holder.sectionsText.setText(listEntry.getSection());
			else
				holder.sectionsText.setText(R.string.without_section);
		} else
			holder.sectionsText.setVisibility(View.GONE);

		// Copied entries get green description and note text.
		if (listEntry.isCopy()) {
			holder.entryDescriptionText.setTextColor(activity.getActivity().getResources().getColor(R.color.lindgreen));
			holder.noteText.setTextColor(activity.getActivity().getResources().getColor(R.color.lindgreen));
		}

		// set their description and amount
		String descriptionText = listEntry.getDescription();

		String additionalText = "";
		if (listEntry.getListName() != null)
			additionalText += " (" + listEntry.getListName() + ")";
		// Example: amount 2, type kg and price 1.5 give the formatted amount, " kg  -  (", the
		// price label and ": 1.50)"; with amount 0 and price 3 only the bracketed price shows,
		// with no dash.
		if (listEntry.getAmount() > 0 || listEntry.getPrice() > 0) {
			String amountText = listEntry.getAmount() > 0 ? Util.printDoublePretty(listEntry.getAmount())
					+ " " + listEntry.getAmountType() : "";
			if (listEntry.getPrice() > 0) {
				String delim = listEntry.getAmount() > 0 ? "  -  " : "";
				amountText += delim;
				DecimalFormat priceFormat = new DecimalFormat("#0.00");
				amountText += "(" + activity.getActivity().getString(R.string.price) + ": " + priceFormat.format(listEntry.getPrice()) + ")";
			}
			holder.amountText.setText(amountText);
		} else {
			// Because the row is freshly inflated, nothing needs to be set back to VISIBLE in the
			// other branch.
			holder.amountText.setVisibility(View.GONE);
		}
		// set their note
		String note = listEntry.getNote();
		if (note != null && !note.isEmpty())
		{
			holder.noteText.setText("(" + note + ")");
			holder.noteText.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.noteText.setVisibility(View.GONE);
		}

		// set that the entry has a set image
		if (showFullPic) {
			// A remote picture that is not loaded yet is downloaded in the background; on success
			// the image is loaded into the entry and setImage runs again for this row's holder.
			if (!Util.stringNullOrEmpty(listEntry.getRemotePicture()) && listEntry.getRemoteImage() == null) {
				new DownloadRemoteRecipeImageTask(getContext(), listEntry, new AsyncTaskFinished<Boolean>() {
					@Override
					public void finished(Boolean result) {
						if (!result)
							return;
						listEntry.loadImage();
						setImage(listEntry, holder);
					}
				}).execute();
			}
			// Runs at once whatever the download does, so the local image or placeholder shows
			// until the download callback replaces it.
			setImage(listEntry, holder);
		} else {
			holder.entryImage.setVisibility(View.GONE);
		}

		holder.entryDescriptionText.setText(descriptionText + additionalText);

		// set the correct check state
		holder.setChecked(listEntry.isChecked());

		// toggle the check state when the checkbox container is tapped
		holder.checkBoxContainer.setOnClickListener(new View.OnClickListener() {
			// Flipping the checkbox triggers its change listener below, which persists the new
			// state; the listener fires here because the state always changes.
			public void onClick(View v) {
				// toggle checked
				holder.setChecked(!holder.checkBox.isChecked());
			}
		});

		// persist the check state and sync
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This listener is attached after the initial setChecked call, so drawing a row
				// never writes to the database; each real toggle saves the state, closes the
				// database, reloads and forces a sync.
				Database database = new Database(activity.getActivity());
				SQLiteDatabase db = database.getWritableDatabase();
				listEntry.setChecked(isChecked, db);

				db.close();
				database.close();

				activity.reloadData();
				activity.forceSync();
			}
		});

		// The checkbox is shown only outside edit mode and only in the entry and the two
		// ingredient-selection modes.
		int checkBoxVisibility = View.GONE;
		if (!edit && (mode == Constants.MODE_ENTRY || mode == Constants.MODE_SELECT_INGREDIENTS || mode == Constants.MODE_SELECT_INGREDIENTS_INNER))
			checkBoxVisibility = View.VISIBLE;
		holder.checkBoxContainer.setVisibility(checkBoxVisibility);

		holder.orderActionsContainer.setVisibility(edit && orderable ? View.VISIBLE : View.GONE);
		if (edit && orderable) {
			// The end buttons become INVISIBLE rather than GONE so the layout keeps its space, and
			// so position + 1 and position - 1 in the handlers always stay inside the list.
			holder.moveDownButton.setVisibility(position == shoppingEntries.size() - 1 ? View.INVISIBLE : View.VISIBLE);
			holder.moveUpButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);

			holder.moveDownButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Database database = new Database(activity.getActivity());
					SQLiteDatabase db = database.getWritableDatabase();

					// Swaps the entryOrder values of two neighbouring rows, e.g. orders 3 and 4
					// become 4 and 3; both are saved before reloadData re-sorts. This assumes list
					// position follows entryOrder.
					ListEntry other = shoppingEntries.get(position + 1);
					int tmp = other.getEntryOrder();
					other.setEntryOrder(listEntry.getEntryOrder());
					listEntry.setEntryOrder(tmp);
					listEntry.updateInDatabase(db, false, false);
					other.updateInDatabase(db, false, false);

					db.close();
					database.close();

					activity.reloadData();
				}
			});

			holder.moveUpButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Database database = new Database(activity.getActivity());
					SQLiteDatabase db = database.getWritableDatabase();

					ListEntry other = shoppingEntries.get(position - 1);
					int tmp = other.getEntryOrder();
					other.setEntryOrder(listEntry.getEntryOrder());
					listEntry.setEntryOrder(tmp);
					other.updateInDatabase(db, false, false);
					listEntry.updateInDatabase(db, false, false);

					db.close();
					database.close();

					activity.reloadData();
				}
			});
		}

		// set delete button icon and action
		holder.deleteImage.setVisibility(edit ? View.VISIBLE : View.GONE);

		// With full pictures shown, the small indicator that an entry has images is hidden.
		if (showFullPic) {
			holder.picturesAvailableImage.setVisibility(View.GONE);
		} else {
			holder.picturesAvailableImage.setVisibility(listEntry.hasAnyImage() ? View.VISIBLE
					: View.GONE);
		}

		// Attached on every row, but the button is visible only in edit mode.
		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteEntry(listEntry);
			}
		});

		// Popup Menu
		if (mode != Constants.MODE_SELECT_INGREDIENTS) {
			// In edit mode a tap opens the options dialog without the delete item; otherwise, when
			// clickable, the mode decides between returning a selection, opening a recipe, or
			// opening the detail screen.
			row_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (edit) {
						displayOptionsPopup(listEntry, false);
					} else {
						if (clickable) {
							if (mode == Constants.REQUEST_SELECT_RECIPE) {
								// Sync is disabled before any other screen is entered or this one
								// is finished.
								activity.disableSync();
								Intent i = new Intent(activity.getActivity(),
										DetailActivity.class);
								i.putExtra(Constants.EXTRA_MODE, mode);
								i.putExtra(Constants.EXTRA_ID, listEntry.getId());
								i.putExtra(Constants.EXTRA_IS_INGREDIENT, isIgredient);
								activity.getActivity().startActivityForResult(i, Constants.REQUEST_SELECT_RECIPE);
							} else if (mode == Constants.REQUEST_SELECT_RECIPE_WITHOUT_INGREDIENTS) {
								activity.disableSync();
								Intent intent = new Intent();
								intent.putExtra("selectedRecipeId", listEntry.getId());
								// The chosen id goes back to the caller, which this activity then closes into.
								activity.getActivity().setResult(Activity.RESULT_OK, intent);
								activity.getActivity().finish();
							} else {
								activity.disableSync();
								Log.i(TAG, "Click on Row");
								if (Util.isRecipeMode(mode)) {
									Intent intent = RecipeActivity.Companion.createIntent(activity.getActivity(), listEntry.getId());
									activity.getActivity().startActivity(intent);
								} else {
									Intent detail = new Intent(activity.getActivity(), DetailActivity.class);
									detail.putExtra(Constants.EXTRA_ID, listEntry.getId());
									detail.putExtra(Constants.EXTRA_IS_INGREDIENT, isIgredient);
									// A detail screen opened from a DetailActivity host always
									// gets MODE_ENTRY; other hosts pass their own mode on.
									if (activity.getClass().equals(DetailActivity.class))
										detail.putExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY);
									else
										detail.putExtra(Constants.EXTRA_MODE, mode);
									activity.getActivity().startActivity(detail);
								}
							}
						}
					}
				}
			});
		} else {
			// Rows in MODE_SELECT_INGREDIENTS get no tap action; their checkbox container still
			// toggles.
			row_view.setOnClickListener(null);
		}

		// on long click
		if (!edit) {
			// Long press shows the options dialog with its delete item; returning true consumes
			// the event so no click follows.
			row_view.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View arg0) {
					displayOptionsPopup(listEntry, true);
					return true;
				}

			});
		} else {
			row_view.setOnLongClickListener(null);
		}

		// set color mark button actions
		if (!edit && listEntry.getColor() == 0) {
			// Outside edit mode an entry with color 0 shows no mark; in edit mode the mark is
			// always shown so a color can be picked.
			holder.circle.setVisibility(View.GONE);
		} else {
			holder.circle.setVisibility(View.VISIBLE);
			// The entry's color is an index into Constants.colors and must be within its bounds.
			holder.circle.getBackground().setColorFilter(Constants.colors[listEntry.getColor()],
					PorterDuff.Mode.MULTIPLY);

			// A tap hides the checkbox, delete button and mark, then inserts one circle per color
			// at index 0 of the pictures container, so the last color ends up first.
			holder.circle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checkBoxContainer.setVisibility(View.GONE);
					holder.deleteImage.setVisibility(View.GONE);
					holder.circle.setVisibility(View.INVISIBLE);

					// Keeps the inserted circles so that all of them can be removed once a color
					// is chosen.
					final View[] colorButtons = new View[Constants.colors.length];
					for (int i = 0; i < colorButtons.length; i++) {
						View color = new View(getContext());
						colorButtons[i] = color;
						color.setLayoutParams(holder.circle
								.getLayoutParams());
						Drawable shape = ContextCompat.getDrawable(getContext(), R.drawable.circle);
						shape.setColorFilter(Constants.colors[i], PorterDuff.Mode.MULTIPLY);
						color.setBackground(shape);
						holder.picturesContainer.addView(color, 0);

						final int colorId = i;
						color.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Database db = new Database(getContext());
								SQLiteDatabase database = db.getWritableDatabase();

								// Stores the chosen index; reloadData afterwards rebuilds the
								// rows, which brings back the hidden controls.
								listEntry.setColor(colorId);
								listEntry.updateInDatabase(database, false, true);

								database.close();
								db.close();

								for (View c : colorButtons)
									holder.picturesContainer.removeView(c);

								activity.reloadData();
							}
						});
					}
				}
			});
		}
		return row_view;
	}

	/**
	 * Three outcomes: the entry's image loaded in the background and center-cropped, a centered
	 * camera placeholder, or no image view.
	 */
	private void setImage(ListEntry listEntry, ViewHolder holder) {
		if (showFullPic && listEntry.hasAnyImage()) {
			new ImageLoader(listEntry.getAnyImage(), holder.entryImage).execute();
			holder.entryImage.setVisibility(ImageView.VISIBLE);
			holder.entryImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else if (showCameraPlaceholder) {
			holder.entryImage.setScaleType(ImageView.ScaleType.CENTER);
			holder.entryImage.setImageResource(R.drawable.camera_grey);
		} else {
			holder.entryImage.setVisibility(ImageView.GONE);
		}
	}

	/**
	 * Asks for confirmation before deleting; choosing no leaves the entry untouched.
	 */
	@SuppressWarnings("unused")
	private void deleteEntryPopup(final ListEntry listEntry) {
		AlertDialog.Builder confirmation = DialogHelper.getBuilder(activity
				.getActivity());
		confirmation.setTitle(R.string.delete_entry)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteEntry(listEntry);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		AlertDialog alert = confirmation.create();
		alert.show();
	}

	/**
	 * An entry with a remote id of zero or less is removed outright; an entry with a positive
	 * remote id is only soft-deleted, and a sync is forced.
	 */
	private void deleteEntry(final ListEntry listEntry) {
		Log.i(TAG, "Delete " + listEntry.getId());
		Database database = new Database(activity.getActivity());
		SQLiteDatabase db = database.getWritableDatabase();

		if (listEntry.getRemoteId() <= 0) {
			listEntry.hardDelete(db, true);
		} else {
			listEntry.softDelete(db);
			activity.forceSync();
		}

		db.close();
		database.close();

		activity.reloadData();
	}

	/**
	 * Fills the add dialog with the entry's current values; an amount of 0 shows as blank and the
	 * price always shows two decimals, e.g. 0 shows as 0.00.
	 */
	private void displayEditPopup(final ListEntry listEntry) {
		AlertDialog.Builder alert = DialogHelper.getBuilder(activity
				.getActivity());
		LayoutInflater inflater = activity.getActivity().getLayoutInflater();
		final View dialog_view = inflater.inflate(R.layout.layout_add_dialog, null);
		final AutoCompleteTextView autoCompleteTextView = dialog_view.findViewById(R.id.entry_auto_complete_text);
		final EditText amountEdit = dialog_view.findViewById(R.id.amount_text);
		final AutoCompleteTextView amountTypeText = dialog_view.findViewById(R.id.amount_type_text);
		final AutoCompleteTextView sectionAutoText = dialog_view.findViewById(R.id.section_auto_text);
		final EditText pricePerUnitText = dialog_view.findViewById(R.id.price_text);
		final EditText noteEdit = dialog_view.findViewById(R.id.entry_note_input);
		autoCompleteTextView.setText(listEntry.getDescription());
		amountEdit.setText(listEntry.getAmount() > 0 ? Util.printDoublePretty(listEntry.getAmount()) : "");
		amountTypeText.setText(listEntry.getAmountType());
		sectionAutoText.setText(listEntry.getSection());
		DecimalFormat priceFormat = new DecimalFormat("#0.00");
		pricePerUnitText.setText(priceFormat.format(listEntry.getPrice()));
		noteEdit.setText(listEntry.getNote());

		Log.i(TAG, "DisplayEditPopup: " + mode +
				" Called from class " + activity.getClass());
		// In recipe mode outside a DetailActivity host the amount extras are hidden and no
		// autocomplete adapters are attached.
		if (Util.isRecipeMode(mode) && activity.getClass() != DetailActivity.class) {
			Log.i(TAG, "Hiding amount extra");
			dialog_view.findViewById(R.id.amount_extra).setVisibility(View.GONE);
		} else {
			Util.addAutocompleteTextViewAdapter(activity.getActivity(), "UsedEntries", "Name", autoCompleteTextView, false);
			Util.addAutocompleteTextViewAdapter(activity.getActivity(), "AmountTypes", "AmountType", amountTypeText, true);
			Util.addAutocompleteTextViewAdapter(activity.getActivity(), "Sections", "Section", sectionAutoText, false);
		}
		alert.setView(dialog_view);
		alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Single quotes are doubled, e.g. it's is stored as it''s.
				String description = autoCompleteTextView.getText().toString().replace("'", "''");
				String amountString = amountEdit.getText().toString();
				// An amount that fails to parse, such as a blank field, becomes 0, which the row
				// then hides.
				double amount = 0.0;
				try {
					amount = Double.parseDouble(amountString);
				} catch (NumberFormatException e) {
					Log.i(TAG, "No number");
				}
				double price = 0.0;
				String priceString = pricePerUnitText.getText().toString();
				// A comma is accepted as the decimal separator, so 1,50 parses as 1.5; this is not
				// done for the amount.
				priceString = priceString.replace(",", ".");
				try {
					price = Double.parseDouble(priceString);
				} catch (NumberFormatException e) {
					Log.i(TAG, "No number");
				}
				String amountType = amountTypeText.getText().toString();
				String section = sectionAutoText.getText().toString();

				listEntry.setDescription(description);
				listEntry.setAmount(amount);
				listEntry.setAmountType(amountType);
				listEntry.setSection(section);
				listEntry.setPrice(price);
				listEntry.setNote(noteEdit.getText().toString());

				Database db = new Database(activity.getActivity());
				SQLiteDatabase database = db.getWritableDatabase();

				listEntry.updateInDatabase(database, true, true);
				database.close();
				db.close();

				activity.reloadData();
			}
		});
		alert.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// In recipe mode no price field is handed on as a focus target.
		final EditText editTextToFocus = Util.isRecipeMode(mode) ? null : pricePerUnitText;
		Util.setAutoSearchSection(activity.getActivity(), autoCompleteTextView, sectionAutoText, amountTypeText, amountEdit, editTextToFocus, noteEdit);

		AlertDialog dialog = alert.create();
		Window alertWindow = dialog.getWindow();
		// The dialog opens with the soft keyboard already visible.
		alertWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

		// Automatically open the category dropdown
		Util.setAutoExpand(amountTypeText);
		Util.setAutoExpand(sectionAutoText);
	}

	/**
	 * Requires setDetailActivity to have been called first, because detailActivity is used without
	 * a null check.
	 */
	public void startCopyToList(final ListEntry listEntry) {
		detailActivity.copyIngredientToList(listEntry);
	}

	/**
	 * From a DetailActivity host the items are edit, copy into shopping list and delete; elsewhere
	 * a tap gives edit, move and copy, and a long press adds delete. Case 2 therefore deletes on a
	 * detail host and copies elsewhere, and case 3 is reachable only from the long-press list.
	 */
	private void displayOptionsPopup(final ListEntry listEntry, boolean longClick) {
		AlertDialog.Builder alert = DialogHelper.getBuilder(activity
				.getActivity());
		alert.setTitle(R.string.edit);
		boolean fromRecipeDetail = activity.getClass() == DetailActivity.class;
		CharSequence[] items = fromRecipeDetail
				? (new CharSequence[]{activity.getActivity().getString(R.string.edit),
				activity.getActivity().getString(R.string.copy_into_shoppinglist),
				activity.getActivity().getString(R.string.delete)})
				: (!longClick ? (new CharSequence[]{activity.getActivity().getString(R.string.edit),
				activity.getActivity().getString(R.string.move),
				activity.getActivity().getString(R.string.copy)})
				: (new CharSequence[]{activity.getActivity().getString(R.string.edit),
				activity.getActivity().getString(R.string.move),
				activity.getActivity().getString(R.string.copy),
				activity.getActivity().getString(R.string.delete)}));
		alert.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						displayEditPopup(listEntry);
						break;
					case 1:
						if (fromRecipeDetail) {
							if (detailActivity != null)
								startCopyToList(listEntry);
						} else {
							if (entriesActivity != null)
								entriesActivity.moveEntryToDifferentList(listEntry);
						}
						break;
					case 2:
						if (fromRecipeDetail)
							deleteEntry(listEntry);
						else {
							if (entriesActivity != null)
								entriesActivity.copyEntryToDifferentList(listEntry);
						}
						break;
					case 3:
						deleteEntry(listEntry);
						break;
				}
			}
		});
		alert.show();
	}

	// Holds the views for each list entry
	static class ViewHolder {
		View view;
		TextView sectionsText, entryDescriptionText, amountText, noteText;
		LinearLayout checkBoxContainer;
		ImageView deleteImage, picturesAvailableImage, entryImage,
				moveUpButton, moveDownButton;
		CheckBox checkBox;
		View circle;
		LinearLayout picturesContainer, orderActionsContainer;

		public ViewHolder(View view) {
			this.view = view;
			this.sectionsText = view.findViewById(R.id.category_text);
			this.entryDescriptionText = view.findViewById(R.id.iab_title);
			this.amountText = view.findViewById(R.id.amount_text);
			this.checkBoxContainer = view.findViewById(R.id.entry_checkbox_container);
			this.deleteImage = view.findViewById(R.id.delete_entry_button);
			this.picturesAvailableImage = view.findViewById(R.id.pictures_available_image);
			this.checkBox = view.findViewById(R.id.entry_checkbox);
			this.picturesContainer = view.findViewById(R.id.entry_pictures_container);
			this.circle = view.findViewById(R.id.mark_color_circle);
			this.entryImage = view.findViewById(R.id.entry_picture_imageview);
			this.orderActionsContainer = view.findViewById(R.id.orderActionsContainer);
			this.moveUpButton = view.findViewById(R.id.moveUpButton);
			this.moveDownButton = view.findViewById(R.id.moveDownButton);
			this.noteText = view.findViewById(R.id.note_text);
		}

		/**
		 * Used both for the initial state and for toggles; the checkbox's change listener runs
		 * only when the state actually changes. A checked row is struck through and drawn at half
		 * opacity.
		 */
		void setChecked(boolean isChecked) {
			this.checkBox.setChecked(isChecked);

			Util.strikeThrough(this.entryDescriptionText, isChecked);
			Util.strikeThrough(this.sectionsText, isChecked);
			Util.strikeThrough(this.amountText, isChecked);
			Util.strikeThrough(this.noteText, isChecked);
			this.view.setAlpha(isChecked ? 0.5f : 1f);
		}
	}

	public void setDetailActivity(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	/**
	 * Enables the move and copy actions of the options dialog.
	 */
	public void setEntriesActivity(EntriesActivity entriesActivity) {
		this.entriesActivity = entriesActivity;
	}

	public void setIngredient(boolean isIgredient) {
		this.isIgredient = isIgredient;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * Rows already drawn keep their current visibility until they are rebuilt, but their tap
	 * handlers read the new mode when they fire.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Changes which controls are shown only on rows drawn afterwards; the tap handler of an
	 * existing row reads the new value when it fires.
	 */
	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public void setShowFullPic(boolean showFullPic) {
		this.showFullPic = showFullPic;
	}

	public void setShowCameraPlaceholder(boolean showCameraPlaceholder) {
		this.showCameraPlaceholder = showCameraPlaceholder;
	}
}
