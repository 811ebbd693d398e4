package de.aldara.simpleshoppinglist.recipes.detail

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import de.aldara.simpleshoppinglist.databinding.FragmentRecipeOverviewBinding
import de.aldara.simpleshoppinglist.util.EventObserver
import de.aldara.simpleshoppinglist.util.setTextIfChanged

/**
 * Overview tab of RecipeActivity: title, preparation time, web link and note. Each edit is saved
 * at once; the reloaded values come back through setTextIfChanged, which leaves the text (and the
 * cursor) alone when it is unchanged.
 */
class RecipeOverviewFragment : Fragment() {

    private var _binding: FragmentRecipeOverviewBinding? = null
    private val binding get() = _binding!!

    private val viewModelFactory by lazy { (requireActivity() as Provider).viewModelFactory }
    private val viewModel: RecipeViewModel by activityViewModels { viewModelFactory }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecipeOverviewBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.description.observe(viewLifecycleOwner) {
            binding.descriptionEditText.setTextIfChanged(it)
        }
        // 0 is stored for an empty field, so it is shown as empty again.
        viewModel.preparationTime.observe(viewLifecycleOwner) {
            binding.preparationTimeEditText.setTextIfChanged(it?.takeIf { it > 0 }?.toString())
        }
        viewModel.link.observe(viewLifecycleOwner) { binding.linkEditText.setTextIfChanged(it) }
        viewModel.note.observe(viewLifecycleOwner) { binding.noteEditText.setTextIfChanged(it) }
        viewModel.openLink.observe(viewLifecycleOwner, EventObserver {
            startActivity(Intent(Intent.ACTION_VIEW, it))
        })

        // Only the user's edits are saved, not the stored values the observers above put in.
        binding.descriptionEditText.doAfterTextChanged {
            if (it.toString() != viewModel.description.value.orEmpty()) viewModel.onDescriptionChanged(it?.toString())
        }
        binding.preparationTimeEditText.doAfterTextChanged {
            if (it.toString() != viewModel.preparationTime.value?.takeIf { it > 0 }?.toString().orEmpty())
                viewModel.onPreparationTimeChanged(it?.toString())
        }
        binding.linkEditText.doAfterTextChanged {
            if (it.toString() != viewModel.link.value.orEmpty()) viewModel.onLinkUpdated(it?.toString())
        }
        binding.noteEditText.doAfterTextChanged {
            if (it.toString() != viewModel.note.value.orEmpty()) viewModel.onNoteChanged(it?.toString())
        }
        binding.openLinkButton.setOnClickListener { viewModel.onOpenLinkClicked() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
