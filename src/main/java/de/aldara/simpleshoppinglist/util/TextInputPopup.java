/*
 * Builds and shows a dialog with a single text field, set up through chained setters that each
 * return the same popup. show creates the field, applies the optional configurator, then sets the
 * prefill and hint, and opens the soft keyboard. On OK the text passes through the filter.
 * Accepted text goes to Callback.inputFinished, while rejected text reopens a new dialog with that
 * text prefilled; this repeats until the text passes or the user cancels.
 */
package de.aldara.simpleshoppinglist.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import de.aldara.simpleshoppinglist.R;

public class TextInputPopup {

    /**
     * Accepts any text, so without a call to filter() the first OK always finishes.
     */
    private static final Filter DEFAULT_FILTER = new Filter() {
        @Override
        public boolean check(String text) {
            return true;
        }
    };

    private Context context;
    private String prefill;
    private String placeHolder;
    /**
     * Zero means no title is set.
     */
    private int title;
    /**
     * Defaults to capitalized sentences. inputType replaces the whole value, so callers must
     * include any flags they still want.
     */
    private int inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE;
    private Filter filter;
    private EditTextConfigurator configurator;
    private int okayString = R.string.okay;
    private int cancelString = R.string.cancel;

    public TextInputPopup(Context context) {
        this.context = context;
        this.filter = DEFAULT_FILTER;
    }

    public TextInputPopup placeHolder(int id) {
        this.placeHolder = context.getString(id);
        return this;
    }

    public TextInputPopup placeHolder(String placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    public TextInputPopup prefill(String prefill) {
        this.prefill = prefill;
        return this;
    }

    public TextInputPopup title(int title) {
        this.title = title;
        return this;
    }

    public void show(final Callback callback) {
        AlertDialog.Builder builder = DialogHelper.getBuilder(context);

        final EditText inputField = new EditText(context);
        inputField.setInputType(inputType);

        // The configurator runs before setText and setHint, so any text or hint it sets is
        // overwritten by prefill and placeHolder, including null values.
        if (configurator != null) configurator.config(inputField);

        inputField.setText(prefill);
        inputField.setHint(placeHolder);

        if (title != 0) builder.setTitle(title);

        builder.setView(inputField);

        builder.setPositiveButton(okayString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String inputText = inputField.getText().toString();
                if (filter.check(inputText)) {
                    callback.inputFinished(inputText);
                } else {
                    // prefill changes this popup's state and returns this, so the retry keeps
                    // every other setting and shows the rejected text for editing.
                    TextInputPopup popup = prefill(inputText);
                    popup.show(callback);
                }
            }
        });

        builder.setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                callback.canceled();
            }
        });

        builder.create().show();

        // Focuses the field and forces the keyboard open, so typing can start at once.
        inputField.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public TextInputPopup cancelText(int text) {
        this.cancelString = text;
        return this;
    }

    public TextInputPopup configure(EditTextConfigurator configurator) {
        this.configurator = configurator;
        return this;
    }

    public TextInputPopup filter(Filter filter) {
        this.filter = filter;
        return this;
    }

    public TextInputPopup inputType(int type) {
        this.inputType = type;
        return this;
    }

    public TextInputPopup okayText(int text) {
        this.okayString = text;
        return this;
    }

    public interface Callback {
        void inputFinished(String text);

        void canceled();
    }

    public interface Filter {
        boolean check(String text);
    }

    public interface EditTextConfigurator {
        void config(EditText editText);
    }
}
