/*
 * Lets a holder ask its owner to start dragging that holder.
 */
package de.aldara.simpleshoppinglist.adapters

import androidx.recyclerview.widget.RecyclerView

interface StartDragListener {
    fun startDrag(viewHolder: RecyclerView.ViewHolder)
}
