/*
 * Shows a bottom sheet of actions for one ingredient and reports the chosen action back through
 * the fragment result API under REQUEST_KEY. withArguments stores the id, name and current colour
 * in the arguments, and onViewCreated reads them to wire the views. Copy, delete and edit each
 * publish a Result and dismiss the sheet. A colour pick publishes ChangeColor but keeps the sheet
 * open, hiding the palette and updating the current-colour circle. Callers decode the bundle with
 * getResult, and the Result subtypes implement Parcelable by hand so they can travel inside a
 * Bundle.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.databinding.DialogMenuIngredientBinding
import kotlin.math.hypot

class IngredientOptionsBottomSheet : BottomSheetDialogFragment() {

    companion object {
        const val REQUEST_KEY = "OPTIONS_REQUEST_KEY"
        private const val KEY_NAME = "KEY_NAME"
        private const val KEY_ID = "KEY_ID"
        private const val KEY_COLOR = "KEY_COLOR"
        private const val KEY_RESULT = "KEY_RESULT"

        /**
         * Returns null when the bundle has no KEY_RESULT entry. The cast to the sealed type lets
         * callers branch on the concrete subclass.
         */
        fun getResult(bundle: Bundle) : Result? = bundle.getParcelable(KEY_RESULT) as Result?
    }

    private var _binding: DialogMenuIngredientBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView, because outside that window _binding is
     * null and the !! throws.
     */
    private val binding get() = _binding!!

    /**
     * Must be called before the sheet is shown. The values live in the arguments bundle rather
     * than in fields, so they survive fragment recreation.
     */
    fun withArguments(id: Int, name: String, selectedColor: Int) : IngredientOptionsBottomSheet {
        val arguments = Bundle()
        arguments.apply {
            putInt(KEY_ID, id)
            putString(KEY_NAME, name)
            putInt(KEY_COLOR, selectedColor)
        }
        setArguments(arguments)
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogMenuIngredientBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if withArguments was never called.
        binding.title.text = requireArguments().getString(KEY_NAME)
        val ingredientId = requireArguments().getInt(KEY_ID)

        with(binding) {
            copyToShoppingListTextView.setOnClickListener { finishWithResult(Result.CopyToShoppingList(ingredientId)) }
            deleteTextView.setOnClickListener { finishWithResult(Result.Delete(ingredientId)) }
            editTextView.setOnClickListener { finishWithResult(Result.Edit(ingredientId)) }
            currentColorCircle.setOnClickListener { revealColors() }
            // The initial circle state comes from the passed colour; setCurrentColor treats white
            // as no colour chosen.
            setCurrentColor(requireArguments().getInt(KEY_COLOR))
        }

        binding.selectColorView.apply {
            whiteCircle.setOnClickListener { informAboutColorSelection(ingredientId, Color.WHITE) }
            redCircle.apply {
                // MULTIPLY tints the circle drawable with the given colour. The white circle gets
                // no filter, since multiplying by white would leave it unchanged anyway.
                setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY)
                setOnClickListener { informAboutColorSelection(ingredientId, Color.RED) }
            }
            blueCircle.apply {
                setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY)
                setOnClickListener { informAboutColorSelection(ingredientId, Color.BLUE) }
            }
            greenCircle.apply {
                setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY)
                setOnClickListener { informAboutColorSelection(ingredientId, Color.GREEN) }
            }
        }


    }

    private fun setCurrentColor(color: Int) {
        // For white, the circle shows the untinted palette icon. For any other colour, it shows a
        // circle drawable tinted with that colour.
        if (color == Color.WHITE) {
            binding.currentColorCircle.apply {
                clearColorFilter()
                setImageResource(R.drawable.ic_baseline_color_lens_24)
            }
        } else {
            binding.currentColorCircle.apply {
                setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                setImageResource(R.drawable.circle)
            }
        }
    }

    private fun informAboutColorSelection(ingredientId: Int, color: Int) {
        // This path does not dismiss the sheet, so one opening can send several ChangeColor
        // results under the same key.
        setFragmentResult(REQUEST_KEY, bundleOf(KEY_RESULT to Result.ChangeColor(ingredientId, color)))
        binding.selectColorView.root.visibility = View.GONE
        setCurrentColor(color)
    }

    private fun revealColors() {
        // The reveal centre is the current-colour circle's right and top edges, measured in its
        // parent's coordinates. The end radius is that point's distance from the origin; for
        // example, right = 300 and top = 40 give hypot(300, 40) ≈ 302.7 px.
        val cx = binding.currentColorCircle.right
        val cy = binding.currentColorCircle.top
        val startRadius = 0
        val endRadius = hypot(cx.toDouble(), cy.toDouble()).toFloat()

        val revealAnimator  = ViewAnimationUtils.createCircularReveal(
            binding.selectColorView.root,
            cx, cy,
            startRadius.toFloat(),
            endRadius
        )

        // The view is made visible before the animator starts so the reveal has something to draw.
        // informAboutColorSelection later hides it again with GONE.
        binding.selectColorView.root.visibility = View.VISIBLE
        revealAnimator.start()
    }

    private fun finishWithResult(result: Result) {
        // The result is stored as a Parcelable under KEY_RESULT, the key getResult reads back.
        setFragmentResult(REQUEST_KEY, bundleOf(KEY_RESULT to result))
        dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    /**
     * Each subclass writes its fields as ints in declaration order, and its CREATOR reads them
     * back in the same order. Changing one side without the other would scramble values.
     * describeContents returns 0 because no file descriptors are written.
     */
    sealed class Result : Parcelable {
        data class ChangeColor(val ingredientId: Int, val color: Int) : Result() {
            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(ingredientId)
                out.writeInt(color)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<ChangeColor> = object : Parcelable.Creator<ChangeColor> {
                    // The reads follow writeToParcel's order: ingredientId first, then color.
                    override fun createFromParcel(parcel: Parcel) = ChangeColor(parcel.readInt(), parcel.readInt())
                    override fun newArray(size: Int): Array<ChangeColor?> = arrayOfNulls(size)
                }
            }
        }

        data class CopyToShoppingList(val ingredientId: Int) : Result() {
            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(ingredientId)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<CopyToShoppingList> = object : Parcelable.Creator<CopyToShoppingList> {
                    override fun createFromParcel(parcel: Parcel) = CopyToShoppingList(parcel.readInt())
                    override fun newArray(size: Int): Array<CopyToShoppingList?> = arrayOfNulls(size)
                }
            }
        }

        data class Edit(val ingredientId: Int) : Result() {
            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(ingredientId)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Edit> = object : Parcelable.Creator<Edit> {
                    override fun createFromParcel(parcel: Parcel) = Edit(parcel.readInt())
                    override fun newArray(size: Int): Array<Edit?> = arrayOfNulls(size)
                }
            }
        }

        data class Delete(val ingredientId: Int) : Result() {
            override fun describeContents(): Int = 0
            override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeInt(ingredientId)
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Delete> = object : Parcelable.Creator<Delete> {
                    override fun createFromParcel(parcel: Parcel) = Delete(parcel.readInt())
                    override fun newArray(size: Int): Array<Delete?> = arrayOfNulls(size)
                }
            }
        }
    }
}
