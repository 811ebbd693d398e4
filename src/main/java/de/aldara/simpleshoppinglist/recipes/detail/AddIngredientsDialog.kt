/*
 * Shows an alert dialog that lists ingredients with a check mark each, and hands the checked ones
 * to a callback when the positive button is pressed. The nested adapter keeps a boolean array
 * parallel to the ingredient list. Row taps and the select-all button write into that array, and
 * the positive button reads it back by index.
 */
package de.aldara.simpleshoppinglist.recipes.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.ojects.ListEntry

/** Multi-choice item dialog to add ingredients list entries to the shopping list. */
class AddIngredientsDialog(context: Context, private val ingredients: List<ListEntry>) :
  AlertDialog(context) {

  /**
   * Stays null until setAddIngredientsClickedListener is called, so confirming before that drops
   * the selection.
   */
  private var listener: ((List<ListEntry>) -> Unit)? = null

  init {
    val view =
      LayoutInflater.from(context).inflate(R.layout.dialog_add_ingredients_list, null, false)
    val recyclerViewAdapter = MultiChoiceAdapter(ingredients)
    view.findViewById<RecyclerView>(R.id.recyclerView)
      .apply {
        adapter = recyclerViewAdapter
      }
    view.findViewById<Button>(R.id.selectAllButton).setOnClickListener {
      recyclerViewAdapter.selectAllIfNotExcluded()
    }

    setView(view)
    setTitle(R.string.dialog_add_to_shopping_list_title)
    // Filtering by index works because checkedItems has exactly one slot per ingredient, in the
    // same order.
    setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_add_to_shopping_list_positive_button)) { _, _ ->
      // pass only the checked ingredients to the listener
      val checked = ingredients.filterIndexed { i, _ ->
        recyclerViewAdapter.checkedItems[i]
      }
      listener?.invoke(checked)
    }
    // The handler is empty, so the dialog just closes and the listener is not called.
    setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel)) { _, _ -> }
  }

  fun setAddIngredientsClickedListener(listener: (List<ListEntry>) -> Unit) {
    this.listener = listener
  }

  private class MultiChoiceAdapter(private val ingredients: List<ListEntry>) :
    RecyclerView.Adapter<MultiChoiceAdapter.ViewHolder>() {

    /**
     * All flags start false, so nothing is preselected.
     */
    val checkedItems = BooleanArray(ingredients.size)

    /**
     * Every flag is overwritten, not only set. With flour excluded and eggs not, the result is
     * [false, true] even if flour was checked by hand. notifyDataSetChanged then rebinds the
     * visible rows so their marks match.
     */
    fun selectAllIfNotExcluded() {
      checkedItems.forEachIndexed { index, _ ->
        checkedItems[index] = !ingredients[index].isExcludeInAddAll
      }
      notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
      val viewHolder =
        ViewHolder(
          LayoutInflater.from(parent.context)
            .inflate(R.layout.dialog_add_ingredients_item, parent, false)
        )
      viewHolder.checkedTextView.setOnClickListener {
        // toggle check state of clicked entry
        viewHolder.checkedTextView.toggle()
        // Stores the state at the holder's current position, because the same holder is reused for
        // other rows after scrolling.
        checkedItems[viewHolder.adapterPosition] = viewHolder.checkedTextView.isChecked
      }
      return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
      // The check state comes from the array, not from the recycled view, so reused rows show the
      // right mark.
      holder.bind(ingredients[position], checkedItems[position])
    }

    override fun getItemCount() = ingredients.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      val checkedTextView: CheckedTextView = itemView.findViewById(R.id.checkedTextView)

      fun bind(ingredient: ListEntry, isChecked: Boolean) {
        checkedTextView.text = ingredient.description
        checkedTextView.isChecked = isChecked
      }
    }
  }
}
