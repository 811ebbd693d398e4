/*
 * Shows a recipe's ingredients in a RecyclerView list and turns taps, menu taps and long presses
 * into callbacks. ListAdapter diffs each submitted list through DiffCallback: rows are matched by
 * id, and only rows whose data changed are rebound. onCreateViewHolder wires the click and drag
 * listeners once per holder. Each time a row is shown, bind fills in the name with its note, the
 * amount and price line, and the color marker. The two click callbacks live in nullable fields
 * that are set after construction, so a tap before they are set does nothing.
 */
@file:JvmName("IngredientsAdapterKt")

package de.aldara.simpleshoppinglist.recipes.detail

import android.graphics.PorterDuff
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.databinding.LayoutIngredientItemBinding
import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.util.Constants
import java.text.DecimalFormat

/**
 * startDragListener is passed to every holder in onCreateViewHolder, so a long press on any row
 * asks it to start a drag.
 */
class IngredientsAdapter(
    private val startDragListener: StartDragListener
) : ListAdapter<IngredientAdapterItem, IngredientsAdapter.IngredientViewHolder>(DiffCallback) {

    /**
     * Stays null until setOnItemClickedListener is called and is read on each tap, so a listener
     * set later also applies to holders that already exist.
     */
    private var itemListener: ((IngredientAdapterItem) -> Unit)? = null
    private var menuListener: ((IngredientAdapterItem) -> Unit)? = null

    /**
     * The id decides whether an old and a new item are the same row, and == on the whole item
     * decides whether that row must be rebound.
     */
    private object DiffCallback : DiffUtil.ItemCallback<IngredientAdapterItem>() {
        override fun areItemsTheSame(
            oldItem: IngredientAdapterItem,
            newItem: IngredientAdapterItem
        ): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: IngredientAdapterItem,
            newItem: IngredientAdapterItem
        ): Boolean {
            return oldItem == newItem
        }

    }

    class IngredientViewHolder(private val binding: LayoutIngredientItemBinding) :
        RecyclerView.ViewHolder(binding.root) {


        fun bind(item: IngredientAdapterItem) {
            bindName(item)
            bindAmountAndPrice(item)
            bindColor(item)
        }

        fun setStartDragListener(startDragListener: StartDragListener) {
            // Returning true consumes the long press, so the root's click listener does not also
            // fire for it.
            binding.root.setOnLongClickListener {
                startDragListener.startDrag(this@IngredientViewHolder)
                true
            }
        }

        private fun bindColor(item: IngredientAdapterItem) {
            // A color of 0 means no marker, so the image view is hidden and Constants.colors is
            // not looked up. Any other value is used as the key into Constants.colors.
            val hasColor = item.color != 0
            binding.colorImageView.visibility = if (hasColor) View.VISIBLE else View.GONE

            if (hasColor) {
                val color = Constants.colors[item.color]
                // MULTIPLY tints the marker image with the chosen color.
                binding.colorImageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
            }
        }

        private fun bindAmountAndPrice(item: IngredientAdapterItem) {
            val amountAndPriceBuilder = StringBuilder()
            val amount = item.amount
            // An amount of 0.0 counts as no amount, so a unit is never shown without an amount.
            if (amount != 0.0) {
                // The amount uses the default locale with up to two fraction digits and no
                // trailing zeros, so 1.5 prints as 1.5 and 2.0 prints as 2. The separator follows
                // the locale.
                val nf = DecimalFormat.getInstance()
                nf.maximumFractionDigits = 2
                nf.minimumFractionDigits = 0
                amountAndPriceBuilder.append(nf.format(item.amount))
                if (item.amountType.isNotBlank()) {
                    amountAndPriceBuilder.append(" ")
                    amountAndPriceBuilder.append(item.amountType)
                }
            }

            if (item.price != 0.0) {
                // The price always shows exactly two fraction digits, so 2.0 prints as 2.00.
                val nf = DecimalFormat.getInstance()
                nf.maximumFractionDigits = 2
                nf.minimumFractionDigits = 2

                // A space is added only when an amount came first. Amount 1.5 with unit kg and
                // price 2.0 gives "1.5 kg (label: 2.00)", while a price alone gives "(label:
                // 2.00)".
                if (amountAndPriceBuilder.isNotEmpty()) {
                    amountAndPriceBuilder.append(" ")
                }
                amountAndPriceBuilder.append("(")
                amountAndPriceBuilder.append(itemView.context.getText(R.string.price))
                amountAndPriceBuilder.append(": ")
                amountAndPriceBuilder.append(nf.format(item.price))
                amountAndPriceBuilder.append(")")
            }

            // The line is hidden when both the amount and the price are zero.
            binding.amountTextView.visibility =
                if (amountAndPriceBuilder.isNotEmpty()) View.VISIBLE else View.GONE
            binding.amountTextView.text = amountAndPriceBuilder.toString()
        }

        private fun bindName(item: IngredientAdapterItem) {
            val nameSpannableString = SpannableString(item.description)
            // The whole description is drawn at 18 dp.
            nameSpannableString.setSpan(
                AbsoluteSizeSpan(18, true),
                0,
                item.description.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            // A blank note is treated as no note.
            val note = item.note.takeIf { it.isNotBlank() }
            val noteSpan = note?.let {
                val noteSpannableString = SpannableString("($note)")
                // The span ends at the note length plus 2 to cover the added parentheses. Note
                // "fresh" becomes "(fresh)", 7 characters, spanned 0 to 7 at 13 dp.
                noteSpannableString.setSpan(
                    AbsoluteSizeSpan(13, true),
                    0,
                    item.note.length + 2,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                return@let noteSpannableString
            }

            if (noteSpan == null) {
                binding.nameTextView.text = nameSpannableString
            } else {
                // TextUtils.concat keeps both size spans in the joined text.
                binding.nameTextView.text = TextUtils.concat(nameSpannableString, " ", noteSpan)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IngredientViewHolder {
        val binding = LayoutIngredientItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return IngredientViewHolder(binding).apply {
            // The item is looked up at click time, so a recycled holder reports its current row.
            // A row being removed or rebound has no position, so its tap reports nothing.
            binding.moreImageView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = getItem(position)
                menuListener?.invoke(item)
            }

            binding.root.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = getItem(position)
                itemListener?.invoke(item)
            }
            setStartDragListener(startDragListener)
        }
    }

    override fun onBindViewHolder(holder: IngredientViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * Payloads are ignored, so a partial update rebinds the whole row, as the plain overload does.
     */
    override fun onBindViewHolder(
        holder: IngredientViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = getItem(position)
        holder.bind(item)
    }

    fun setOnItemClickedListener(
        itemListener: (IngredientAdapterItem) -> Unit
    ) {
        this.itemListener = itemListener
    }

    fun setOnMoreClickedListener(
        menuListener: (IngredientAdapterItem) -> Unit
    ) {
        this.menuListener = menuListener
    }

    /**
     * Gets the holder whose root was long pressed.
     */
    interface StartDragListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        fun startDrag(viewHolder: RecyclerView.ViewHolder?)
    }

}

/**
 * Arguments are passed by position, so they are matched in the order of IngredientAdapterItem's
 * constructor. The id is kept so DiffCallback can track the entry.
 */
fun ListEntry.mapToIngredientItem(): IngredientAdapterItem {
    return IngredientAdapterItem(id, description, note, amount, amountType, color, price)
}
