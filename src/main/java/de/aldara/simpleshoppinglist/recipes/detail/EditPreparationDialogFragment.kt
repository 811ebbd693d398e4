/*
 * Full-screen dialog for editing a recipe's preparation text, backed by a view model bound to the
 * recipe ID given through withArguments. The view model's cooking data fills the text field.
 * Saving passes the text to the view model and reports a change through the fragment result. The
 * closeScreen event then dismisses the dialog. The result under REQUEST_KEY starts as unchanged,
 * so leaving with the back arrow reports no change.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels

import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.databinding.FragmentEditPreparationBinding
import de.aldara.simpleshoppinglist.util.hideKeyboard
import de.aldara.simpleshoppinglist.util.showKeyboard
import de.aldara.simpleshoppinglist.util.db.Database
import de.aldara.simpleshoppinglist.util.db.LocalDataSource

class EditPreparationDialogFragment : DialogFragment() {

  private var _binding: FragmentEditPreparationBinding? = null
  /**
   * Valid only between onCreateView and onDestroyView; outside that window checkNotNull throws.
   */
  private val binding: FragmentEditPreparationBinding
    get() = checkNotNull(_binding)

  /**
   * Read lazily, so the fragment must be created through withArguments, or requireArguments
   * throws.
   */
  private val recipeId by lazy { requireArguments().getInt(ARG_RECIPE_ID) }

  // create local data source and view model factory here
  private val localDataSource by lazy { LocalDataSource(Database(requireActivity())) }
  private val viewModelFactory by lazy { EditPreparationViewModel.Factory(localDataSource) }
  /**
   * The ID is bound into the factory when the view model is first accessed in onViewCreated, which
   * also creates the lazy data source.
   */
  private val viewModel: EditPreparationViewModel by viewModels { viewModelFactory.bind(recipeId) }

  /** Passes the recipe ID whose preparation gets edited as argument to this fragment. */
  fun withArguments(recipeId: Int) = apply {
    arguments = Bundle().apply { putInt(ARG_RECIPE_ID, recipeId) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setStyle(STYLE_NORMAL, R.style.AppTheme_Green)

    // report "not changed" by default until the user saves
    setFragmentResult(REQUEST_KEY, bundleOf(BUNDLE_CHANGED to false))
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    _binding = FragmentEditPreparationBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the binding keeps the fragment from holding a destroyed view hierarchy while it
    // lives on.
    _binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupToolbar()
    binding.editText.run {
      requestFocus()
      showKeyboard(this)
    }

    viewModel.cooking.observe(viewLifecycleOwner) { binding.editText.setText(it) }
    viewModel.closeScreen.observe(viewLifecycleOwner) { dismiss() }
  }

  private fun setupToolbar() {
    binding.toolbar.apply {
      setNavigationIcon(R.drawable.ic_baseline_arrow_back_24)
      setNavigationOnClickListener {
        view?.let { hideKeyboard(it) }
        dismiss()
      }
      setOnMenuItemClickListener {
        if (it.itemId == R.id.save) {
          // A null editor text is saved as an empty string.
          viewModel.onSaveClicked(binding.editText.text?.toString() ?: "")
          // Replaces the default false result; the dialog closes only once closeScreen emits.
          setFragmentResult(REQUEST_KEY, bundleOf(BUNDLE_CHANGED to true))
          true
        } else {
          false
        }
      }
    }
  }

  companion object {
    const val REQUEST_KEY = "REQUEST_KEY"
    const val BUNDLE_CHANGED = "BUNDLE_CHANGED"
    private const val ARG_RECIPE_ID = "ARG_RECIPE_ID"
  }
}
