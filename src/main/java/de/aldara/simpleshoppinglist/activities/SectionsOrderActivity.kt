/*
 * Lets the user reorder the sections of one shopping list by dragging, and stores the new order.
 * onCreate sets up a RecyclerView with a SectionsOrderAdapter, which is given this activity. It
 * also attaches an ItemTouchHelper whose callback allows only vertical drags and no swipes, and
 * with long press off, drags begin only through startDrag. Each move swaps two entries in a copy
 * of the adapter's list. When a gesture ends, clearView calls saveOrder, which renumbers whatever
 * the adapter shows. loadSections reads the rows once, at creation.
 */
package de.aldara.simpleshoppinglist.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.activities.common.TopActivity
import de.aldara.simpleshoppinglist.adapters.ItemTouchHelperViewHolder
import de.aldara.simpleshoppinglist.adapters.SectionsOrderAdapter
import de.aldara.simpleshoppinglist.adapters.StartDragListener
import de.aldara.simpleshoppinglist.ojects.SectionsSort
import de.aldara.simpleshoppinglist.util.Constants
import de.aldara.simpleshoppinglist.util.Util
import de.aldara.simpleshoppinglist.util.db.Database
import java.util.Collections

/**
 * Order of the sections of one shopping list, chosen by the LIST_ID extra that createIntent sets.
 * A section is dragged by its icon; on drop the shown order is saved as the weights 1, 2, ... of
 * SectionsWeights, a lower weight being higher up.
 */
class SectionsOrderActivity : TopActivity(), StartDragListener {

    private lateinit var adapter: SectionsOrderAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppThemeShopping)
        super.onCreate(savedInstanceState)
        setContentViewWithDrawer(R.layout.activity_sections_order)
        changeNavigationBarColor(Util.getColorForMode(Constants.MODE_ENTRY))

        val recyclerView = findViewById<RecyclerView>(R.id.sections_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionsOrderAdapter(this)
        recyclerView.adapter = adapter
        // The drag flags are UP and DOWN and the swipe flags are 0, so no swipe can start and
        // onSwiped is never reached.
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        ) {
            // Drags start only from the icon, through startDrag.
            override fun isLongPressDragEnabled() = false

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean {
                // currentList is read-only, so the swap is made on a copy and submitted as a new
                // list. Dragging row 2 over row 1 turns [A, B, C] into [A, C, B]. A drag across
                // several rows arrives as one swap per row passed.
                val sections = adapter.currentList.toMutableList()
                Collections.swap(sections, viewHolder.adapterPosition, target.adapterPosition)
                adapter.submitList(sections)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(viewHolder, actionState)
                (viewHolder as? ItemTouchHelperViewHolder)?.onItemSelected()
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                (viewHolder as ItemTouchHelperViewHolder).onItemClear()
                // Runs once per finished gesture rather than once per swap, so the database is
                // written after the drop.
                saveOrder()
            }
        })
        itemTouchHelper.attachToRecyclerView(recyclerView)
        // Without the extra the id is 0, which only matches rows whose ID_List is 0.
        adapter.submitList(loadSections(intent.getIntExtra(LIST_ID, 0)))
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper.startDrag(viewHolder)
    }

    private fun loadSections(listId: Int): List<SectionsSort> {
        val sections = mutableListOf<SectionsSort>()
        val database = Database(this)
        val db = database.readableDatabase
        val cursor = db.rawQuery(
            "SELECT * FROM `SectionsWeights` WHERE `ID_List`=? ORDER BY `Weight` ASC",
            arrayOf(listId.toString())
        )
        while (cursor.moveToNext()) {
            sections.add(SectionsSort(cursor))
        }
        cursor.close()
        db.close()
        database.close()
        return sections
    }

    /**
     * The weights are set on the shown items themselves, so the adapter sees no change.
     */
    private fun saveOrder() {
        val database = Database(this)
        val db = database.writableDatabase
        // Each weight is the position plus one: a shown order [C, A, B] saves C=1, A=2, B=3. Every
        // section is written, whether it moved or not.
        adapter.currentList.forEachIndexed { index, section ->
            section.weight = index + 1
            section.updateInDatabase(db)
        }
        db.close()
        database.close()
    }

    companion object {
        private const val LIST_ID = "LIST_ID"

        fun createIntent(context: Context, listId: Int): Intent =
            Intent(context, SectionsOrderActivity::class.java).apply {
                putExtra(LIST_ID, listId)
            }
    }
}
