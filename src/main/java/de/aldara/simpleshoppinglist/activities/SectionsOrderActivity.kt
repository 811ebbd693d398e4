package de.aldara.simpleshoppinglist.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import de.aldara.simpleshoppinglist.R
import de.aldara.simpleshoppinglist.activities.common.TopActivity

/**
 * Order of the sections of one shopping list. For now only an empty screen; the list is chosen by
 * the LIST_ID extra, which createIntent sets.
 */
class SectionsOrderActivity : TopActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewWithDrawer(R.layout.activity_empty)
    }

    companion object {
        private const val LIST_ID = "LIST_ID"

        fun createIntent(context: Context, listId: Int): Intent =
            Intent(context, SectionsOrderActivity::class.java).apply {
                putExtra(LIST_ID, listId)
            }
    }
}
