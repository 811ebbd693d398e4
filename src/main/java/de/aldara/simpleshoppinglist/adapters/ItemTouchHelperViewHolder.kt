/*
 * Hooks that let a view holder show, then clear, a selected state.
 */
package de.aldara.simpleshoppinglist.adapters

interface ItemTouchHelperViewHolder {
    fun onItemSelected()
    fun onItemClear()
}
