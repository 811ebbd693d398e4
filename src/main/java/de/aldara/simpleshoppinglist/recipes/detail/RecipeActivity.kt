/*
 * Shows one recipe on three swipeable tabs, and turns the view model's one-shot events into
 * dialogs, toasts, the image picker and outgoing intents. Menu items, the floating button and taps
 * on the picture call methods on RecipeViewModel. The view model answers through the LiveData
 * streams observed in setupViewModel, and each dialog sends the user's answer back to the view
 * model. The recipe id comes from the launching intent and is bound into the view model factory,
 * so the view model must not be touched before onCreate. Picture changes come back from the image
 * picker through onActivityResult.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import coil.request.ImageResult
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.tabs.TabLayoutMediator
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.activities.ListsActivity
import de.aldara.simpleshoppinglist.activities.common.WriteStorageActivity
import de.aldara.simpleshoppinglist.databinding.ActivityRecipeBinding
import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.util.Constants
import de.aldara.simpleshoppinglist.util.EventObserver
import de.aldara.simpleshoppinglist.util.MySettings
import de.aldara.simpleshoppinglist.util.NewRecipePrinter
import de.aldara.simpleshoppinglist.util.Paths
import de.aldara.simpleshoppinglist.util.Util
import de.aldara.simpleshoppinglist.util.api.ApiFactory
import de.aldara.simpleshoppinglist.util.db.Database
import de.aldara.simpleshoppinglist.util.db.LocalDataSource
import java.io.File
import java.text.DecimalFormat
import java.util.Objects

class RecipeActivity : WriteStorageActivity(), Provider {

    private lateinit var binding: ActivityRecipeBinding

    /**
     * Created once per Activity instance and handed to the view model factory, so the view model
     * and this screen share one data source.
     */
    private val localDataSource = LocalDataSource(Database(this))
    private val settings by lazy { MySettings(this) }
    /**
     * Lazy, so the app UUID is read from settings only when the factory is first built, which
     * happens inside onCreate through the view model delegate.
     */
    private val shareRecipeUseCase by lazy {
        val appId = settings.getString(MySettings.STRING_KEY.APP_UUID)
        val api = ApiFactory.shareRecipeApi()
        ShareRecipeUseCase(appId, api)
    }
    /**
     * Overrides an inherited property, and the viewModels delegate below also uses it.
     */
    override val viewModelFactory by lazy {
        RecipeViewModelFactory(application, localDataSource, shareRecipeUseCase, settings)
    }
    /**
     * Falls back to -1 when the intent has no RECIPE_ID extra; createIntent is what normally sets
     * it.
     */
    private val recipeId by lazy { intent.getIntExtra(RECIPE_ID, -1) }
    /**
     * The factory is bound to this recipe id, so the view model is created for exactly the recipe
     * named in the intent, on first access in setupViewModel.
     */
    private val viewModel by viewModels<RecipeViewModel> { viewModelFactory.bind(recipeId) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityRecipeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The pager and toolbar are set up before the observers, so the first emitted title and
        // image land on views that already exist.
        setupToolbar()
        setupViewPager()
        setupViewModel()
        setDefaultPicture()

        // The preparation editor opened from the floating button reports back through this key;
        // the boolean tells the view model whether anything was changed. The listener is tied to
        // this Activity's lifecycle.
        supportFragmentManager.setFragmentResultListener(EditPreparationDialogFragment.REQUEST_KEY, this) { _, bundle ->
            viewModel.onEditPreparationResult(bundle.getBoolean(EditPreparationDialogFragment.BUNDLE_CHANGED))
        }
    }

    private fun setDefaultPicture() {
        // Runs on every onCreate, including after a configuration change.
        Database.createDefaultPicture(this)
    }

    /**
     * Called by the parent class once storage write access is granted; the view model decides what
     * pending work to continue.
     */
    override fun writePermissionGranted() {
        super.writePermissionGranted()
        viewModel.onWritePermissionGranted()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_recipe, menu)
        return true
    }

    private fun setupViewModel() {
        // The recipe description becomes the toolbar title.
        viewModel.description.observe(this) { setTitle(it) }
        viewModel.image.observe(this) { setImage(it) }
        // The streams from here on are one-shot requests from the view model, each unwrapped by
        // EventObserver and answered by calling back into the view model.
        viewModel.printRecipe.observe(this, EventObserver { printRecipe(it) })
        viewModel.showShareRecipeWithPictureDialog.observe(this, EventObserver {
            showShareRecipeWithPictureDialog()
        })
        viewModel.showShareRecipeTermsDialog.observe(this, EventObserver {
            showShareRecipeTermsDialog(it)
        })
        viewModel.showRecipeLinkCreatedDialog.observe(this, EventObserver {
            showRecipeLinkCreatedDialog(it)
        })
        viewModel.showError.observe(this, EventObserver {
            // showError carries a string resource id, resolved here to text.
            Toast.makeText(this, getString(it), Toast.LENGTH_SHORT).show()
        })
        viewModel.openEntryPopup.observe(this, EventObserver {
            openEntryPopup(it)
        })
        viewModel.showAddIngredientsToShoppingListDialog.observe(this, EventObserver {
            showAddIngredientsToShoppingListDialog(it)
        })
        viewModel.showSelectListDialog.observe(this, EventObserver {
            showSelectListDialog(it)
        })
        viewModel.showToast.observe(this, EventObserver {
            showToast(it)
        })
        viewModel.showNoListsDialog.observe(this, EventObserver {
            showNoListsDialog()
        })
    }

    private fun showToast(textResource: Int) {
        Toast.makeText(this, textResource, Toast.LENGTH_LONG).show()
    }

    private fun showAddIngredientsToShoppingListDialog(ingredients: List<ListEntry>) {
        val dialog = AddIngredientsDialog(this, ingredients)
        dialog.setAddIngredientsClickedListener {
            viewModel.onAddIngredientsToListConfirmed(it)
        }
        dialog.show()
    }

    private fun showSelectListDialog(data: RecipeViewModel.SelectListDialog) {
        // The names keep the order of selectableLists, so the clicked index i maps back to the
        // same list object below.
        val lists = data.selectableLists.map { it.name }
        AlertDialog.Builder(this)
            .setTitle(R.string.copy_into_shoppinglist)
            .setItems(lists.toTypedArray()
            ) { _: DialogInterface?, i: Int ->
                viewModel.onCopyToListItemSelected(data.selectableLists[i], data.ingredients)
            }.show()
    }

    /**
     * Shown when there is no shopping list to copy into; the positive button opens ListsActivity
     * in entry mode so the user can create one.
     */
    private fun showNoListsDialog() {
        AlertDialog.Builder(this).setMessage(R.string.recipe_add_to_shopping_list_not_list_message)
            .setPositiveButton(R.string.recipe_add_to_shopping_list_not_list_button) { _, _ ->
                openShoppingListActivity()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openShoppingListActivity() {
        val intent = Intent(this, ListsActivity::class.java)
        intent.putExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY)
        startActivity(intent)
    }

    private fun printRecipe(data: RecipeViewModel.PrintRecipe) {
        NewRecipePrinter.printRecipe(this, data.recipe, data.ingredients)
    }

    /**
     * A null file means the recipe has no picture. Coil then shows the placeholder fallback, a tap
     * opens the picker and long-press is disabled. With a file, a tap opens it in a viewer and a
     * long press offers delete or change.
     */
    private fun setImage(file: File?) = binding.imageView.run {
        val imageLoader = Coil.imageLoader(context)
        val imageRequest = ImageRequest.Builder(context)
            .data(file)
            .target(this)
            .apply {
                fallback(R.drawable.placeholder_recipe_image)
                // The darkening overlay is made visible only after a real image has loaded
                // successfully, never for the placeholder.
                listener(object : ImageRequest.Listener {
                    override fun onSuccess(
                        request: ImageRequest,
                        metadata: ImageResult.Metadata
                    ) {
                        binding.blackOverlay.visibility = View.VISIBLE
                    }
                })
            }
            .build()

        imageLoader.enqueue(imageRequest)

        // Replaced on every image emission, so the listener always captures the current file.
        setOnClickListener {
            if (file != null) {
                openPicture(file)
            } else {
                openImagePicker()
            }
        }

        if (file != null) {
            setOnLongClickListener {
                val items = arrayOf<CharSequence>(
                    getString(R.string.delete_picture),
                    getString(R.string.change_picture)
                )

                // The item order in items decides which: index 0 deletes and index 1 changes the
                // picture.
                AlertDialog.Builder(this@RecipeActivity).setItems(items) { _, which ->
                    when (which) {
                        0 -> viewModel.onDeletePictureClicked()
                        1 -> openImagePicker()
                    }
                }.show()

                true
            }
        } else {
            // No picture: nothing to delete or change, and no overlay over the placeholder.
            setOnLongClickListener(null)
            binding.blackOverlay.visibility = View.GONE
        }
    }

    private fun openImagePicker() {
        // The picked image is saved under Paths.PICTURE_PATH, cropped, compressed and limited to
        // 1080 by 1080 pixels. The result comes back in onActivityResult under
        // ImagePicker.REQUEST_CODE.
        ImagePicker.with(this)
            .saveDir(Paths.PICTURE_PATH)
            .crop()
            .compress(1024)
            .maxResultSize(1080, 1080)
            .start()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to the parent class. A cancelled pick or an OK result
        // without a URI does nothing.
        if (requestCode == ImagePicker.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                data?.data?.let {
                    viewModel.onImageFromImagePickerSelected(it)
                }
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun openPicture(file: File) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The authority must match a FileProvider declared as package name plus ".provider";
        // otherwise getUriForFile throws. The read flag lets the viewer app open the content URI.
        val photoURI = FileProvider.getUriForFile(
            this,
            applicationContext.packageName + ".provider", file
        )
        intent.setDataAndType(
            photoURI,
            "image/*"
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(intent)
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupViewPager() = binding.viewPager.run {
        // The count of 3 must stay in step with createFragment, the titles list and the
        // page-change cases below; any position above 1 gives the preparation tab.
        adapter = object : FragmentStateAdapter(this@RecipeActivity) {
            override fun getItemCount() = 3

            override fun createFragment(position: Int) = when (position) {
                0 -> RecipeOverviewFragment()
                1 -> RecipeIngredientsFragment()
                else -> RecipePreparationFragment()
            }
        }

        val titles = listOf(
            R.string.details_tab1_title,
            R.string.details_tab2_title,
            R.string.cooking_prep
        )

        // The single floating button is reconfigured per tab: hidden on the overview, add on
        // ingredients, edit on preparation.
        registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                when (position) {
                    0 -> binding.addFloatingActionButton.hide()
                    1 -> setupFabForIngredientsTab()
                    2 -> setupFabForPreparationTab()
                }
            }
        })

        // Tab titles are looked up by position, so the titles list must have one entry per page.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.setText(titles[position])
        }.attach()
    }

    private fun setupFabForIngredientsTab() = binding.addFloatingActionButton.run {
        setImageResource(R.drawable.ic_baseline_add_24)
        setOnClickListener {
            viewModel.onAddIngredientClicked()
        }
        show()
    }

    private fun setupFabForPreparationTab() = binding.addFloatingActionButton.run {
        setImageResource(R.drawable.ic_baseline_edit_24)
        setOnClickListener {
            // The dialog's result returns through the fragment result listener registered in
            // onCreate.
            EditPreparationDialogFragment().withArguments(recipeId)
                .show(supportFragmentManager, TAG_EDIT_PREPARATION)
        }
        show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_ingredients_to_list -> {
                viewModel.onActionAddToShoppingListClicked()
                true
            }
            R.id.action_change_persons -> {
                startPersonChanging()
                true
            }
            R.id.action_print -> {
                viewModel.onActionPrintClicked()
                true
            }
            R.id.action_share_recipe -> {
                viewModel.onActionShareClicked()
                true
            }
            // The up arrow finishes this Activity instead of navigating to a declared parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showShareRecipeWithPictureDialog() {
        // The answer is passed on as a boolean. The terms dialog receives a withPicture flag and
        // hands it back unchanged when the terms are accepted.
        AlertDialog.Builder(this)
            .setTitle(R.string.share_recipe)
            .setMessage(R.string.share_recipe_with_picture_question)
            .setPositiveButton(R.string.with_picture) { _, _ ->
                viewModel.onShareRecipeWithImageAnswered(true)
            }
            .setNegativeButton(R.string.without_picture) { _, _ ->
                viewModel.onShareRecipeWithImageAnswered(false)
            }
            .show()
    }

    private fun showShareRecipeTermsDialog(withPicture: Boolean) {
        Util.showAcceptTermsPopup(
            this,
            R.string.share_recipe,
            R.string.accept_terms_with_image
        ) { _, _ ->
            viewModel.onShareTermsAccepted(withPicture)
        }
    }

    private fun showRecipeLinkCreatedDialog(data: RecipeViewModel.RecipeLinkCreatedDialog) {
        // Not cancelable, so it closes only through its buttons. The message is the expiry text, a
        // blank line, then the URL.
        AlertDialog.Builder(this)
            .setTitle(R.string.share_recipe_title)
            .setMessage(getString(R.string.link_expire_text) + "\n\n" + data.url)
            .setCancelable(false)
            .setPositiveButton(R.string.share_link) { _: DialogInterface?, _: Int ->
                shareRecipeClicked(data.url, data.description)
            }.setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun shareRecipeClicked(url: String, description: String) {
        // A plain-text ACTION_SEND with the URL as text and the description as subject, started
        // without a chooser.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.putExtra(Intent.EXTRA_SUBJECT, description)
        intent.type = "text/plain"
        startActivity(intent)
    }

    private fun startPersonChanging() {
        // Number-only input; "4" gives 4, while an empty field gives null, which is passed on to
        // onPersonsChanged unchanged.
        val editText = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        AlertDialog.Builder(this).apply {
            setTitle(R.string.new_number_of_persons)
            setView(editText)
            setPositiveButton(R.string.save) { _, _ ->
                val newPersons = editText.text.toString().toIntOrNull()
                viewModel.onPersonsChanged(newPersons)
            }
            setNegativeButton(R.string.cancel, null)
        }.show()
    }

    /**
     * A null prefilledIngredient opens an empty form for a new ingredient. Otherwise the fields
     * are filled in, and the same object is passed back on confirm.
     */
    private fun openEntryPopup(data: RecipeViewModel.OpenAddIngredient) {
        val ingredient = data.prefilledIngredient
        val builder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        val convertView = inflater.inflate(R.layout.layout_add_dialog, null)

        val entryAutoCompleteText = convertView.findViewById<AutoCompleteTextView>(R.id.entry_auto_complete_text)
        val amountText = convertView.findViewById<EditText>(R.id.amount_text)
        val amountTypeText = convertView.findViewById<AutoCompleteTextView>(R.id.amount_type_text)
        val sectionAutoText = convertView.findViewById<AutoCompleteTextView>(R.id.section_auto_text)
        val priceText = convertView.findViewById<EditText>(R.id.price_text)
        val entryNoteInput = convertView.findViewById<EditText>(R.id.entry_note_input)

        if (ingredient != null) {
            entryAutoCompleteText.setText(ingredient.description)
            amountText.setText(
                if (ingredient.amount > 0) Util.printDoublePretty(ingredient.amount) else ""
            )
            amountTypeText.setText(ingredient.amountType)
            sectionAutoText.setText(ingredient.section)
            // DecimalFormat uses the default locale, so 2.5 may appear as "2,50"; the parsing
            // below turns commas back into dots.
            priceText.setText(DecimalFormat("#0.00").format(ingredient.price))
            entryNoteInput.setText(ingredient.note)
        }

        // Three fields get autocomplete suggestions through Util; only the amount-type field
        // passes true as the last argument.
        Util.addAutocompleteTextViewAdapter(
            this,
            "UsedEntries",
            "Name",
            entryAutoCompleteText,
            false
        )

        Util.addAutocompleteTextViewAdapter(
            this,
            "AmountTypes",
            "AmountType",
            amountTypeText,
            true
        )

        Util.addAutocompleteTextViewAdapter(
            this,
            "Sections",
            "Section",
            sectionAutoText,
            false
        )

        builder.setView(convertView)
        builder.setPositiveButton(R.string.okay) { _: DialogInterface?, which: Int ->
            // Single quotes are doubled for the database layer
            val title = entryAutoCompleteText.text.toString().replace("'", "''")
            // An empty name closes the dialog without saving anything.
            if (title != "") {
                // Unparseable text becomes 0.0: "1.5" gives 1.5, while "1,5" or "abc" give 0.0.
                val amount = amountText.text.toString().toDoubleOrNull() ?: 0.0
                val amountType = amountTypeText.text.toString()
                val section = sectionAutoText.text.toString()
                // The comma is swapped for a dot before parsing, so "3,99" gives 3.99, and invalid
                // text falls back to 0.0.
                val price = priceText.text.toString().let {
                    try {
                        it.replace(",", ".").toDouble()
                    } catch (e: NumberFormatException) {
                        0.0
                    }
                }
                val note = entryNoteInput.text.toString()
                viewModel.onIngredientPopupConfirmedClicked(
                    ingredient,
                    title,
                    amount,
                    amountType,
                    section,
                    price,
                    note
                )
            }
        }
        builder.setNegativeButton(R.string.cancel) { di: DialogInterface, _: Int -> di.cancel() }

        Util.setAutoSearchSection(
            this,
            entryAutoCompleteText,
            sectionAutoText,
            amountTypeText,
            amountText,
            priceText,
            entryNoteInput
        )
        entryAutoCompleteText.requestFocus()

        val dialog = builder.create()
        // Opens the keyboard together with the dialog; requireNonNull throws if the dialog has no
        // window.
        Objects.requireNonNull(dialog.window).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        dialog.show()

        Util.setAutoExpand(amountTypeText)
        Util.setAutoExpand(sectionAutoText)
    }

    /**
     * createIntent is the way to start this screen, since the extra key is private to this class.
     */
    companion object {
        private const val TAG_EDIT_PREPARATION = "TAG_EDIT_PREPARATION"
        private const val RECIPE_ID = "RECIPE_ID"

        fun createIntent(context: Context, recipeId: Int): Intent =
            Intent(context, RecipeActivity::class.java).apply {
                putExtra(RECIPE_ID, recipeId)
            }
    }
}
