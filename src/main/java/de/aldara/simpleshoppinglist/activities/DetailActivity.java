package de.aldara.simpleshoppinglist.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.AdActivity;
import de.aldara.simpleshoppinglist.activities.common.ReloadActivity;
import de.aldara.simpleshoppinglist.adapters.ListEntryAdapter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskExecuter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskResults;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskTypes;
import de.aldara.simpleshoppinglist.asynctasks.ImageLoader;
import de.aldara.simpleshoppinglist.databinding.ActivityDetailRecipeBinding;
import de.aldara.simpleshoppinglist.databinding.LayoutTimerBinding;
import de.aldara.simpleshoppinglist.databinding.LayoutTimerDialogBinding;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.ojects.TimersKeeper;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.DialogHelper;
import de.aldara.simpleshoppinglist.util.Timer;
import de.aldara.simpleshoppinglist.util.UriExtensionsKt;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;
import de.aldara.simpleshoppinglist.util.db.LocalDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Details of one entry or ingredient (extras ID, IS_INGREDIENT, MODE), or of a recipe when a
 * recipe mode opens it: its ingredients with check boxes and its cooking timers. In MODE 3 the
 * button returns the recipe id, and the caller copies the checked ingredients into a list.
 * Edits are saved whenever the screen pauses.
 */
public class DetailActivity extends AdActivity implements ReloadActivity, AsyncTaskExecuter {

    private static final String TAG = "DetailActivity";

    private ActivityDetailRecipeBinding binding;
    private CheckBox noScaleForPersonsCheckBox, excludeInAddAllCheckBox;
    private ListEntryAdapter adapter;
    private ListEntry entry;
    private ListEntry ingredientToCopy;
    private int mode;
    private boolean isIngredient, recipe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY);
        isIngredient = getIntent().getBooleanExtra(Constants.EXTRA_IS_INGREDIENT, false);
        recipe = !isIngredient && Util.isRecipeMode(mode);
        setTheme(isIngredient || recipe ? R.style.AppThemeRecipe : R.style.AppThemeShopping);

        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_detail_recipe);
        binding = ActivityDetailRecipeBinding.bind(findViewById(R.id.detail_root));
        changeNavigationBarColor(isIngredient || recipe ? R.color.lindgreen : R.color.my_orange);

        entry = new LocalDataSource(new Database(this)).getRecipe(getIntent().getIntExtra(Constants.EXTRA_ID, 0));

        setTitle(entry.getDescription());
        binding.descriptionTextInput.setText(entry.getDescription());
        binding.linkTextInput.setText(entry.getLink());
        binding.noteTextInput.setText(entry.getNote());
        binding.openLinkImageview.setOnClickListener(v -> openLink());
        binding.image.setOnClickListener(v -> choosePictureSource());
        showImage();

        TabHost tabHost = binding.detailsTabHost;
        tabHost.setup();
        addTab(tabHost, R.string.details_tab1_title, R.id.detail_tab1);
        if (recipe) {
            addTab(tabHost, R.string.details_tab2_title, R.id.detail_tab2);
            addTab(tabHost, R.string.cooking_prep, R.id.cooking_tab);
            binding.optionalContainer.setVisibility(View.GONE);
            binding.cookingTextInput.setText(entry.getCooking());
            loadTimers();
            if (mode == Constants.REQUEST_SELECT_RECIPE) {
                tabHost.setCurrentTab(1);
                binding.addFloatingActionButton.setVisibility(View.VISIBLE);
                binding.addFloatingActionButton.setOnClickListener(v -> returnRecipe());
            }
        } else {
            binding.tabs.setVisibility(View.GONE);
            binding.detailTab2.setVisibility(View.GONE);
            binding.cookingTab.setVisibility(View.GONE);

            binding.amountText.setText(entry.getAmount() > 0 ? Util.printDoublePretty(entry.getAmount()) : "");
            binding.amountTypeText.setText(entry.getAmountType());
            binding.sectionAutoText.setText(entry.getSection());
            binding.priceTextInput.setText(new DecimalFormat("#0.00").format(entry.getPrice()));
            Util.addAutocompleteTextViewAdapter(this, "AmountTypes", "AmountType", binding.amountTypeText, true);
            Util.addAutocompleteTextViewAdapter(this, "Sections", "Section", binding.sectionAutoText, false);

            findViewById(R.id.ingredient_flags_container).setVisibility(isIngredient ? View.VISIBLE : View.GONE);
            noScaleForPersonsCheckBox = findViewById(R.id.no_scale_for_persons_checkbox);
            excludeInAddAllCheckBox = findViewById(R.id.exclude_in_add_all_checkbox);
            noScaleForPersonsCheckBox.setChecked(entry.isNoScaleForPersons());
            excludeInAddAllCheckBox.setChecked(entry.isExcludeInAddAll());
        }
    }

    private void addTab(TabHost tabHost, int titleId, int contentId) {
        tabHost.addTab(tabHost.newTabSpec(getString(titleId)).setIndicator(getString(titleId)).setContent(contentId));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadData();
    }

    /**
     * Saves here, so the screen that opened this one shows the changes when it comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        save();
    }

    private void save() {
        entry.setDescription(binding.descriptionTextInput.getText().toString());
        entry.setLink(binding.linkTextInput.getText().toString());
        entry.setNote(binding.noteTextInput.getText().toString());
        if (recipe) {
            entry.setCooking(binding.cookingTextInput.getText().toString());
        } else {
            // An empty or non-numeric amount or price becomes 0; either may carry a comma.
            double amount = 0.0;
            try {
                amount = Double.parseDouble(binding.amountText.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                Log.i(TAG, "No number");
            }
            double price = 0.0;
            try {
                price = Double.parseDouble(binding.priceTextInput.getText().toString().replace(",", "."));
            } catch (NumberFormatException e) {
                Log.i(TAG, "No number");
            }
            entry.setAmount(amount);
            entry.setAmountType(binding.amountTypeText.getText().toString());
            entry.setSection(binding.sectionAutoText.getText().toString());
            entry.setPrice(price);
            entry.setNoScaleForPersons(noScaleForPersonsCheckBox.isChecked());
            entry.setExcludeInAddAll(excludeInAddAllCheckBox.isChecked());
        }

        Database database = new Database(this);
        SQLiteDatabase db = database.getWritableDatabase();
        // A recipe's name is kept out of the entries used for autocompletion.
        entry.updateInDatabase(db, !recipe, true);
        db.close();
        database.close();
    }

    private void openLink() {
        String link = binding.linkTextInput.getText().toString();
        if (!link.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, UriExtensionsKt.parseUri(link)));
        }
    }

    private void returnRecipe() {
        Intent result = new Intent();
        result.putExtra(Constants.EXTRA_RETURN_RECIPE_ID, entry.getId());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Starts the list picker; onActivityResult copies the ingredient into the chosen list.
     */
    public void copyIngredientToList(ListEntry ingredient) {
        ingredientToCopy = ingredient;
        Intent intent = new Intent(this, ListsActivity.class);
        intent.putExtra(Constants.EXTRA_MODE, Constants.REQUEST_SELECT_LIST);
        startActivityForResult(intent, Constants.REQUEST_SELECT_LIST);
    }

    private void choosePictureSource() {
        CharSequence[] items = {getString(R.string.take_picture), getString(R.string.choose_picture)};
        DialogHelper.getBuilder(this).setItems(items, (dialog, which) -> {
            if (which == 0) {
                takePicture();
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, Constants.REQUEST_PICK_PICTURE);
            }
        }).show();
    }

    /**
     * The camera writes into Util's temp file, handed over through GenericFileProvider.
     */
    private void takePicture() {
        try {
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", Util.createTempImageFile());
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, Constants.REQUEST_TAKE_PICTURE);
        } catch (IOException e) {
            Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUEST_TAKE_PICTURE) {
            if (!Util.compressAndSaveTempFile(this, entry.getId())) {
                Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();
            }
            showImage();
        } else if (requestCode == Constants.REQUEST_PICK_PICTURE) {
            // A gallery's Uri need not have a file path behind it, so the picture is read through
            // the content resolver and stored as the camera's is.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                FileUtils.copyInputStreamToFile(in, Util.createTempImageFile());
                Util.compressAndSaveTempFile(this, entry.getId());
            } catch (IOException e) {
                Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();
            }
            showImage();
        } else if (requestCode == Constants.REQUEST_SELECT_LIST) {
            // The "all entries" row of the picker has id 0 and is no list to copy into.
            int listId = data.getIntExtra(Constants.EXTRA_RETURN_LIST_ID, 0);
            if (listId > 0) {
                Util.copyEntryToOverviewToList(ingredientToCopy.getId(), listId, ingredientToCopy.getCopyOf(), R.string.copied, this);
            }
        }
    }

    private void showImage() {
        entry.loadImage();
        if (entry.hasAnyImage()) {
            new ImageLoader(entry.getAnyImage(), this, binding.loadingImageCircle, this).execute();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        binding.image.setImageBitmap(bitmap);
    }

    @Override
    public void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String message) {
        if (result == AsyncTaskResults.IMAGE_NOT_LOADED) {
            Toast.makeText(this, R.string.error_occured, Toast.LENGTH_SHORT).show();
        }
    }

    private void loadTimers() {
        Database database = new Database(this);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM `Timers` WHERE `ID_Entry`=?", new String[]{entry.getId() + ""});
        if (cursor.moveToFirst()) {
            do {
                addTimer(new TimerPreset(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        database.close();
    }

    /**
     * A timer lives on in TimersKeeper when the screen closes, so a reopened screen takes over
     * the running one with its new views.
     */
    private void addTimer(final TimerPreset preset) {
        final LayoutTimerBinding timerBinding = LayoutTimerBinding.inflate(getLayoutInflater(), binding.timerContainer, true);
        timerBinding.timerNameText.setText(preset.getName());
        Timer timer = TimersKeeper.timers.get(preset.getId());
        if (timer == null) {
            timer = new Timer(getApplicationContext(), preset, timerBinding.timerText,
                    timerBinding.playPauseButton, timerBinding.resetButton);
            timer.setLeftTime(preset.getSeconds() * 1000L);
            TimersKeeper.timers.put(preset.getId(), timer);
        } else {
            timer.setTextView(timerBinding.timerText);
            timer.setPlayButton(timerBinding.playPauseButton);
            timer.setResetButton(timerBinding.resetButton);
            timer.updateTimerText();
            timer.setPicture();
        }
        timerBinding.getRoot().setOnClickListener(v -> editTimer(preset, timerBinding));
    }

    private void editTimer(final TimerPreset preset, final LayoutTimerBinding timerBinding) {
        final LayoutTimerDialogBinding dialogBinding = LayoutTimerDialogBinding.inflate(getLayoutInflater());
        dialogBinding.timerNameText.setText(preset.getName());
        dialogBinding.timerMinutesText.setText(preset.getSeconds() / 60 + "");
        dialogBinding.timerSecondsText.setText(preset.getSeconds() % 60 + "");
        DialogHelper.getBuilder(this)
                .setTitle(R.string.edit)
                .setView(dialogBinding.getRoot())
                .setPositiveButton(R.string.okay, (dialog, which) -> {
                    // An empty field counts as 0.
                    int minutes = 0, seconds = 0;
                    try {
                        minutes = Integer.parseInt(dialogBinding.timerMinutesText.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "No number");
                    }
                    try {
                        seconds = Integer.parseInt(dialogBinding.timerSecondsText.getText().toString());
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "No number");
                    }
                    preset.setName(dialogBinding.timerNameText.getText().toString());
                    preset.setSeconds(minutes * 60 + seconds);

                    Database database = new Database(this);
                    SQLiteDatabase db = database.getWritableDatabase();
                    preset.updateInDatabase(db);
                    db.close();
                    database.close();

                    timerBinding.timerNameText.setText(preset.getName());
                    Timer timer = TimersKeeper.timers.get(preset.getId());
                    timer.setFullTime(preset.getSeconds() * 1000L);
                    timer.reset();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Only a recipe lists ingredients; the adapter calls this after it changed one.
     */
    @Override
    public void reloadData() {
        if (!recipe) {
            return;
        }
        List<ListEntry> ingredients = new LocalDataSource(new Database(this)).getIngredientsForRecipe(entry.getId());

        if (adapter == null) {
            adapter = new ListEntryAdapter(this, ingredients, Constants.MODE_SELECT_INGREDIENTS_INNER, false, false);
            adapter.setIngredient(true);
            adapter.setDetailActivity(this);
            binding.ingredientsListView.setAdapter(adapter);
        } else {
            adapter.setShoppingEntries(ingredients);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Recipes and their ingredients are not synced, so there is nothing to stop or start.
     */
    @Override
    public void disableSync() {
    }

    @Override
    public void forceSync() {
    }
}
