/*
 * Shows the selected recipe's cooking text, switching between a content view and an empty view.
 * The view model is shared at activity scope, and its factory comes from the host activity, which
 * must implement Provider. The binding is valid only between onCreateView and onDestroyView.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import de.aldara.simpleshoppinglist.databinding.FragmentRecipePreparationBinding

class RecipePreparationFragment : Fragment() {

    private var _binding: FragmentRecipePreparationBinding? = null
    /**
     * Throws if it is read outside the view's lifetime, for example after onDestroyView has
     * cleared _binding.
     */
    private val binding get() = _binding!!

    private val viewModelFactory by lazy { (requireActivity() as Provider).viewModelFactory }
    private val viewModel: RecipeViewModel by activityViewModels { viewModelFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecipePreparationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel
            .awesomeCookingText
            .observe(viewLifecycleOwner) {
                // When the text is null or "", this is null or false, so the empty view is shown.
                // A value such as "Boil" shows the content.
                it?.isNotEmpty()
                    .apply { binding.contentView.visibility = if(this == true) VISIBLE else GONE }
                    .apply { binding.emptyView.visibility = if(this == true) GONE else VISIBLE }
                // A null value leaves the previous text in place; only the visibility changes.
                it?.let {
                    binding.cookingTextView.text = it
                }
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
