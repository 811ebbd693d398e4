/*
 * Shows a recipe's ingredient list, portion count and price, and sends user actions to a
 * RecipeViewModel shared with the host activity. onViewCreated sets up the list, the portions
 * section and drag handling. LiveData observers push the list, persons and price into the views,
 * while clicks, drags and bottom-sheet choices go back to the view model. The view model factory
 * comes from the host activity, which must implement Provider. Tapping an ingredient opens
 * DetailActivity, and the view model is told on every return.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.activities.DetailActivity
import de.aldara.simpleshoppinglist.databinding.FragmentRecipeIngredientsBinding
import de.aldara.simpleshoppinglist.util.Constants

class RecipeIngredientsFragment : Fragment(), IngredientsAdapter.StartDragListener {
    private var _binding: FragmentRecipeIngredientsBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in setupDragAndDrop, so startDrag must not be called before onViewCreated has run.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Registered when the fragment is constructed, as the Activity Result API requires. The result
     * code and data are ignored, so the view model is notified after every return, including a
     * cancel.
     */
    private val ingredientDetailsResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.onReturnFromIngredientDetails()
        }

    /**
     * Lazy, so the activity cast happens on first use, after attach. requireActivity throws when
     * the fragment is detached, and the cast throws if the activity does not implement Provider.
     */
    private val viewModelFactory: RecipeViewModelFactory by lazy { (requireActivity() as Provider).viewModelFactory }
    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance.
     */
    private val viewModel: RecipeViewModel by activityViewModels { viewModelFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentRecipeIngredientsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupPersonsSection()
        setupDragAndDrop()
    }

    private fun setupPersonsSection() {
        viewModel.persons.observe(viewLifecycleOwner) { persons ->
            binding.labelTextView.text = getString(R.string.ingredients_for_n_portions, persons)
        }
        viewModel.price.observe(viewLifecycleOwner) { price ->
            binding.priceTextView.visibility = if (price > 0) View.VISIBLE else View.GONE
            binding.priceTextView.text = getString(R.string.recipe_price, price)
        }
        binding.addButton.setOnClickListener {
            viewModel.onIncreaseServingClicked()
        }
        binding.removeButton.setOnClickListener {
            viewModel.onDecreaseServingClicked()
        }
    }

    private fun setupRecyclerView() {
        val adapter = IngredientsAdapter(this)
        adapter.setOnItemClickedListener { ingredientItem ->
            openIngredientDetails(ingredientItem)
        }
        adapter.setOnMoreClickedListener { ingredientItem ->
            onItemMoreClicked(ingredientItem)
        }
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        binding.recyclerView.adapter = adapter

        // For an empty list the content is hidden and the empty view is shown. submitList is
        // skipped in that case, so the adapter keeps whatever list it held before.
        viewModel.ingredientsAdapterList.observe(viewLifecycleOwner) { ingredientsList ->
            val hasIngredients = ingredientsList.isNotEmpty()
            binding.contentView.isVisible = hasIngredients
            binding.emptyView.isGone = hasIngredients
            if (hasIngredients) {
                adapter.submitList(ingredientsList)
            }
        }
    }

    private fun setupDragAndDrop() {
        // UP or DOWN enables drag reordering. DOWN is also passed as the swipe direction, but
        // onSwiped does nothing.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.DOWN
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // Positions are read from the view holders at the moment of the move. Returning
                // true tells ItemTouchHelper the move was accepted, so it keeps calling onMove as
                // the drag passes further rows.
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                viewModel.onIngredientMoved(fromPosition, toPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    private fun onItemMoreClicked(ingredientItem: IngredientAdapterItem) {
        // The item's color is used as an index into Constants.colors; an index outside that array
        // throws.
        IngredientOptionsBottomSheet().withArguments(
            ingredientItem.id,
            ingredientItem.description,
            Constants.colors[ingredientItem.color]
        ).show(childFragmentManager, null)

        // Registered after show, keyed by REQUEST_KEY and tied to this fragment's lifecycle. A new
        // registration replaces the earlier listener for the same key, so repeated taps do not
        // stack handlers.
        childFragmentManager.setFragmentResultListener(
            IngredientOptionsBottomSheet.REQUEST_KEY,
            this
        ) { _, bundle ->
            val selectedOption = IngredientOptionsBottomSheet.getResult(bundle) ?: return@setFragmentResultListener
            handleIngredientOption(selectedOption)
        }
    }

    private fun handleIngredientOption(selectedOption: IngredientOptionsBottomSheet.Result) {
        when (selectedOption) {
            is IngredientOptionsBottomSheet.Result.Edit -> {
                viewModel.onEditIngredientClicked(selectedOption.ingredientId)
            }
            is IngredientOptionsBottomSheet.Result.CopyToShoppingList -> {
                viewModel.onCopyToShoppingListClicked(selectedOption.ingredientId)
            }
            is IngredientOptionsBottomSheet.Result.Delete -> {
                viewModel.onDeleteIngredientClicked(selectedOption.ingredientId)
            }
            is IngredientOptionsBottomSheet.Result.ChangeColor -> {
                viewModel.onColorChanged(selectedOption.ingredientId, selectedOption.color)
            }
        }
    }

    private fun openIngredientDetails(ingredientItem: IngredientAdapterItem) {
        val intent = Intent(requireContext(), DetailActivity::class.java)
        // The extras pass the ingredient id, mark the entry as an ingredient and select entry mode
        // for DetailActivity.
        intent.putExtra(Constants.EXTRA_ID, ingredientItem.id)
        intent.putExtra(Constants.EXTRA_IS_INGREDIENT, true)
        intent.putExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY)
        ingredientDetailsResult.launch(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views after its view is destroyed.
        _binding = null
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder?) {
        // A null viewHolder throws here because of the non-null assertion.
        itemTouchHelper.startDrag(viewHolder!!)
    }
}
