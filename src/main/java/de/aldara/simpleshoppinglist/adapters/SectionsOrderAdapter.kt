/*
 * Shows SectionsSort rows in a RecyclerView that the user can reorder by dragging. Each holder's
 * icon reports touch-down to the StartDragListener given to the adapter. Holders get that listener
 * once, when they are created, and on each reuse they bind only the text. ListAdapter compares
 * submitted lists with SectionsDiffCallback, which tests whole items for equality. The highlight
 * uses a theme colour read when the holder is built, and clearing it sets the background to null.
 */
package de.aldara.simpleshoppinglist.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.ojects.SectionsSort
import de.aldara.simpleshoppinglist.util.getColorFromAttr

class SectionsOrderAdapter(private val startDragListener: StartDragListener) :
    ListAdapter<SectionsSort, SectionsOrderAdapter.SectionViewHolder>(
        SectionsDiffCallback()
    ) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_section_sort, parent, false)
        // The listener is attached at creation, not in onBindViewHolder, so a recycled holder
        // keeps one touch listener and does not gain a new one on every bind.
        return SectionViewHolder(view).apply {
            setStartDragListener(startDragListener)
        }
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        ItemTouchHelperViewHolder {

        private val textView: TextView = itemView.findViewById(R.id.section_text)
        private val icon: ImageView = itemView.findViewById(R.id.icon)

        private val selectedColor = itemView.context.getColorFromAttr(R.attr.colorBackgroundFloating)

        fun setStartDragListener(startDragListener: StartDragListener) {
            // Only ACTION_DOWN starts the drag, so a single touch on the icon starts one drag
            // without waiting for a long press.
            icon.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    startDragListener.startDrag(this)
                }
                // Returning false leaves the event unconsumed, so the icon's own touch handling
                // still receives it.
                false
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(sectionsSort: SectionsSort) {
            // A blank section such as "" or "  " shows the without_section string instead of empty
            // text.
            textView.text =
                sectionsSort.section.takeIf { it.isNotBlank() } ?: itemView.context.getString(R.string.without_section)
        }

        override fun onItemSelected() {
            itemView.setBackgroundColor(selectedColor)
        }

        override fun onItemClear() {
            // Setting the background to null removes the highlight and leaves no background at
            // all, rather than restoring an earlier drawable.
            itemView.background = null
        }
    }

    class SectionsDiffCallback : DiffUtil.ItemCallback<SectionsSort>() {
        /**
         * Identity uses full equality, so areItemsTheSame and areContentsTheSame always agree, and
         * a changed item is treated as a different item rather than an update.
         */
        override fun areItemsTheSame(oldItem: SectionsSort, newItem: SectionsSort): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: SectionsSort, newItem: SectionsSort): Boolean {
            return oldItem == newItem
        }
    }
}
