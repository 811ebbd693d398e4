/*
 * Reads and changes recipes, their ingredients, timers and shopping lists in a local SQLite
 * database reached through the Database helper, turning cursor rows into ListEntry, EntryList and
 * TimerPreset objects. Each method opens a readable or writable handle, runs its queries or the
 * entry's own insert, update or delete calls, then closes cursors, the handle and the helper
 * before returning. Ingredients are Entries rows with ID_List -1 whose CopyOf holds the recipe ID.
 * The single-field recipe updates first call getRecipe, which closes the helper itself, and then
 * open a new writable handle.
 */
package de.aldara.simpleshoppinglist.util.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import de.aldara.simpleshoppinglist.ojects.EntryList
import de.aldara.simpleshoppinglist.ojects.ListEntry
import de.aldara.simpleshoppinglist.ojects.TimerPreset
import de.aldara.simpleshoppinglist.util.Constants
import de.aldara.simpleshoppinglist.util.Util

import java.io.File
import java.io.IOException

/**
 * Keeps no state but the Database helper, and since every method closes it on the way out, no
 * connection stays open between calls.
 */
class LocalDataSource(private val database: Database) {
    fun getRecipe(recipeId: Int): ListEntry? {
        val db = database.readableDatabase
        // Looks the row up by primary ID only, so any Entries row matches; an empty cursor yields
        // null.
        val c = db.rawQuery("SELECT * FROM `Entries` WHERE `ID`='$recipeId'", null)
        val result = if (c.moveToFirst()) ListEntry(c) else null
        c.close()
        db.close()
        database.close()
        return result
    }

    fun getIngredientsForRecipe(recipeId: Int): List<ListEntry> {
        val db = database.readableDatabase
        // Only live rows (State 1) are returned, in ascending entry_order, which is the order
        // updateIngredientOrder writes.
        val c = db.rawQuery("SELECT * FROM `Entries` WHERE `ID_List`='-1' AND `CopyOf`='$recipeId' AND `State`='1' ORDER BY `entry_order` ASC", null)
        val entries: MutableList<ListEntry> = ArrayList()
        if (c.moveToFirst()) {
            do {
                entries.add(ListEntry(c))
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        database.close()
        return entries
    }

    fun deleteIngredient(ingredient: ListEntry) {
        val db = database.writableDatabase
        // A row that never got a remote ID (0 or less) is removed outright; one with a remote ID
        // is kept as a soft-deleted row.
        if (ingredient.remoteId <= 0) {
            ingredient.hardDelete(db, true)
        } else {
            ingredient.softDelete(db)
        }
        db.close()
        database.close()
    }

    fun addIngredientToList(ingredient: ListEntry, list: EntryList) {
        val db = database.writableDatabase
        // Rereads the ingredient by ID instead of using the passed object's fields; if the row no
        // longer exists, nothing is written.
        val c = db.rawQuery("SELECT * FROM `Entries` WHERE `ID`='${ingredient.id}'", null)
        if (c.moveToFirst()) {
            val entry = ListEntry(c)
            // Looks for an unchecked live entry in the target list with the same description and
            // amountType, both bound as arguments; for example 2 kg of sugar added to an existing
            // 1 kg gives 3 kg.
            val query = "SELECT * FROM `Entries` WHERE `State`='1' AND `Description`=? AND `AmountType`=? AND `Checked`=0 AND `ID_List`='${list.id}'"
            val c2 = db.rawQuery(query, arrayOf(entry.description, entry.amountType))

            // If an entry with the same description and amountType
            // already exists, add to this entry's amount, and price
            if (c2.moveToFirst()) {
                val existingEntry = ListEntry(c2)
                existingEntry.price += entry.price
                existingEntry.amount += entry.amount
                existingEntry.updateInDatabase(db, false, true)
            } else {
                // With no match, the reread row is inserted as a new list entry: copyOf comes from
                // the passed ingredient, the checked state is cleared, and remoteId 0 with an
                // empty lastChange make it a new local row.
                entry.copyOf = ingredient.copyOf
                entry.listId = list.id
                entry.setChecked(false, null)
                entry.remoteId = 0
                entry.lastChange = ""
                entry.insertIntoDatabase(db, false, true)
                // The image copy follows the insert and names its target file from entry.id; a
                // failed copy is only printed and the inserted entry stays.
                if (entry.hasLocalImage()) {
                    try {
                        val initialImage = entry.localImage
                        val targetFile = Util.createImageFile(entry.id)
                        initialImage.copyTo(targetFile)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            c2.close()
        }
        c.close()
        db.close()
        database.close()
    }

    fun getTimerForRecipe(recipeId: Int): TimerPreset? {
        var result: TimerPreset? = null
        val db = database.readableDatabase
        val c = db.rawQuery("SELECT * FROM `Timers` WHERE `ID_Entry`='$recipeId'", null)
        if (c.moveToFirst()) {
            result = TimerPreset(c)
        }
        c.close()
        db.close()
        database.close()
        return result
    }

    fun updateServingsFactor(recipe: ListEntry, ingredients: List<ListEntry>, newServings: Int): Boolean {
        // Out-of-range servings return false before anything is read or written.
        if (newServings < 1 || newServings > Constants.MAX_PERSONS_NUMBER) {
            return false
        }
        // Scale factor from the current to the new servings
        val factor = newServings.toDouble() / recipe.persons
        val db = database.writableDatabase
        recipe.persons = newServings
        recipe.updateInDatabase(db, false, true)
        for (ingredient in ingredients) {
            // Ingredients flagged isNoScaleForPersons keep their amount and price and are not
            // rewritten.
            if (!ingredient.isNoScaleForPersons) {
                ingredient.amount *= factor
                ingredient.price *= factor
                ingredient.updateInDatabase(db, false, true)
            }
        }
        db.close()
        database.close()
        return true
    }

    fun deleteImage(recipeId: Int) {
        val recipe: ListEntry = getRecipe(recipeId) ?: return
        // A local image wins over a remote one; only the remote case clears the remotePicture
        // field, but the row is rewritten in both cases.
        if (recipe.hasLocalImage()) {
            recipe.localImage.delete()
        } else if (recipe.hasRemoteImage()) {
            recipe.remoteImage.delete()
            recipe.remotePicture = ""
        }
        val db = database.writableDatabase
        recipe.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun getShoppingLists(): List<EntryList> {
        val db = database.readableDatabase
        // The LIKE pattern matches every non-null name, leaving State 1 and Type 0 as the real
        // filters, sorted by name ignoring case.
        val c = db.rawQuery("SELECT * FROM `Lists` WHERE `State`='1' AND `Type`='0' AND `Name` LIKE ? ORDER BY `Name` COLLATE NOCASE", arrayOf("%%"))
        val lists: MutableList<EntryList> = ArrayList()
        if (c.moveToFirst()) {
            do {
                // EntryList gets the open handle while reading, so the handle is closed only after
                // the loop.
                lists.add(EntryList(c, db))
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        database.close()
        return lists
    }

    fun addNewIngredientToRecipe(recipeId: Int, name: String, amount: Double, amountType: String, section: String, pricePerUnit: Double, note: String) {
        // The new ingredient is linked to its recipe through copyOf and goes into the list given
        // by Constants.INGREDIENT_LIST_ID; saveForOldEntries then runs on the same handle after
        // the insert.
        val entry = ListEntry(name, amount, amountType, Constants.INGREDIENT_LIST_ID, section)
        entry.copyOf = recipeId
        entry.price = pricePerUnit
        entry.note = note
        val db = database.writableDatabase
        entry.insertIntoDatabase(db, false, true)
        entry.saveForOldEntries(db, false)
        db.close()
        database.close()
    }

    fun updateIngredientInRecipe(ingredient: ListEntry, name: String, amount: Double, amountType: String, section: String, pricePerUnit: Double, note: String) {
        // Changes the caller's object in place, so the caller sees the new values even before the
        // write.
        ingredient.description = name
        ingredient.amount = amount
        ingredient.amountType = amountType
        ingredient.section = section
        ingredient.price = pricePerUnit
        ingredient.note = note
        val db = database.writableDatabase
        ingredient.updateInDatabase(db, true, true)
        db.close()
        database.close()
    }

    fun updateCooking(recipeId: Int, text: String) {
        // This and the following recipe updates return silently without writing when the recipe ID
        // has no row.
        val entry = getRecipe(recipeId) ?: return
        entry.cooking = text
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updatePersons(recipeId: Int, newPersons: Int) {
        val entry = getRecipe(recipeId) ?: return
        entry.persons = newPersons
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updateDescription(recipeId: Int, value: String) {
        val entry = getRecipe(recipeId) ?: return
        entry.description = value
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updatePreparationTime(recipeId: Int, value: Int) {
        val entry = getRecipe(recipeId) ?: return
        entry.preparationTime = value
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updateLink(recipeId: Int, link: String) {
        val entry = getRecipe(recipeId) ?: return
        entry.link = link
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updateNote(recipeId: Int, note: String) {
        val entry = getRecipe(recipeId) ?: return
        entry.note = note
        val db = database.writableDatabase
        entry.updateInDatabase(db, false, true)
        db.close()
        database.close()
    }

    fun updateColor(ingredient: ListEntry, colorIndex: Int) {
        // Changes the caller's object in place before writing it.
        ingredient.color = colorIndex
        val db = database.writableDatabase
        ingredient.updateInDatabase(db, true, true)
        db.close()
        database.close()
    }

    fun updateIngredientOrder(newList: List<ListEntry>) {
        val db = database.writableDatabase
        newList.forEachIndexed { index, entry ->
            entry.entryOrder = index
            entry.updateInDatabase(db, false, false)
        }
        db.close()
        database.close()
    }

    fun addRecipeDummyToShoppingList(recipeId: Int, shoppingListId: Int) {
        val db = database.writableDatabase
        // Copies the recipe row itself into the shopping list with the same resets as
        // addIngredientToList but without merging into an existing entry; an unknown recipe ID
        // inserts nothing.
        val c = db.rawQuery("SELECT * FROM `Entries` WHERE `ID`='$recipeId'", null)
        if (c.moveToFirst()) {
            val entry = ListEntry(c)
            entry.copyOf = recipeId
            entry.listId = shoppingListId
            entry.setChecked(false, null)
            entry.remoteId = 0
            entry.lastChange = ""
            entry.insertIntoDatabase(db, false, true)
            if (entry.hasLocalImage()) {
                try {
                    val targetFile = Util.createImageFile(entry.id)
                    val initialImage = entry.localImage
                    initialImage.copyTo(targetFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        c.close()
        db.close()
        database.close()
    }
}
