/*
 * Copies the ingredients of the recipes named in a set of recipe-list mappings into one target
 * shopping list, then starts an upload if that list is synced. run first checks that the target
 * list row exists, builds the optional uploader from that row, and loads the list's unchecked
 * entries as merge candidates. Each recipe's ingredient entries are then either summed into a
 * matching candidate or inserted as a new entry, which itself becomes a candidate for later
 * recipes. run opens the database handle that every helper shares, so the helpers only work when
 * called from inside run.
 */
package de.aldara.simpleshoppinglist.activities.recipelists;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.Toast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskExecuter;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskResults;
import de.aldara.simpleshoppinglist.asynctasks.AsyncTaskTypes;
import de.aldara.simpleshoppinglist.asynctasks.ListUpSyner;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.InvalidKeyException;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.RecipeListMapping;
import de.aldara.simpleshoppinglist.ojects.RecipeListSubMapping;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;

public class RecipeListIngredientsCopier implements Runnable {

    private final Context context;
    private final List<RecipeListMapping> recipeList;
    private final int targetListId;

    /**
     * Opened at the start of run and closed before the upload starts; every private helper reads
     * or writes through it.
     */
    private SQLiteDatabase writer;
    private Database db;
    /**
     * Stays null when the target list has no remote key or its key is rejected, and then no upload
     * happens.
     */
    private ListUpSyner syncer;

    /**
     * Merge candidates are the target list's unchecked entries plus every entry created during
     * this run, so two recipes sharing an ingredient end up in one entry.
     */
    private List<ListEntry> existingEntries = new ArrayList<>();

    public RecipeListIngredientsCopier(Context context, List<RecipeListMapping> recipeList, final int targetListId) {
        this.context = context;
        this.recipeList = recipeList;
        this.targetListId = targetListId;
    }

    @Override
    public void run() {
        db = new Database(context);
        writer = db.getWritableDatabase();
        // The list must be active (State 1) and of Type 0; any other id falls through to the else
        // branch, which only shows a toast.
        Cursor c = writer.rawQuery("SELECT * FROM `Lists` WHERE `ID`=" + targetListId + " AND `State`=1 AND `Type`=0", null);
        if(c.moveToFirst()) {
            // Must run before the cursor is closed, because the list object is built from the
            // cursor's current row.
            createSyncer(c, writer);
            c.close();
            readExistingEntries();

            for(RecipeListMapping mapping : recipeList) {
                List<RecipeListSubMapping> subMappings = mapping.getSubMappings();
                for (RecipeListSubMapping subMapping : subMappings) {
                    handleRecipe(writer, subMapping.getRecipeId());
                }
            }
            // Both handles are closed before execute, so nothing after this point uses this
            // connection.
            writer.close();
            db.close();
            if(syncer != null) {
                syncer.execute();
            }
        }else{
            c.close();
            writer.close();
            db.close();
            Toast.makeText(context, R.string.invalid_list_selected, Toast.LENGTH_LONG).show();
        }
    }

    private void readExistingEntries() {
        // Checked entries are left out, so an ingredient that is already ticked off in the list is
        // added as a new entry instead of being summed into it.
        Cursor c = writer.rawQuery("SELECT * FROM `Entries` WHERE `State`=1 AND `ID_List`=? AND Checked=0", new String[]{""+targetListId});
        while (c.moveToNext()) {
            existingEntries.add(new ListEntry(c));
        }
        c.close();
    }

    private void createSyncer(Cursor c, SQLiteDatabase writer) {
        EntryList targetList = new EntryList(c, writer);

        // A list without a remote key gets no syncer.
        if(targetList.getRemoteKey() != null) {
            try {
                syncer = new ListUpSyner(new AsyncTaskExecuter() {
                    @Override
                    public Context getContext() {
                        return context;
                    }

                    @Override
                    public void finishedAsyncTask(AsyncTaskTypes type, AsyncTaskResults result, String resultMsg) {
                        // ignored
                    }
                }, targetList.getRemoteKey());
            } catch (InvalidKeyException e) {
                // An invalid key is only logged; syncer stays null and the copy still finishes
                // locally.
                e.printStackTrace();
            }
        }
    }

    private void handleRecipe(SQLiteDatabase writer, int recipeId) {
        // Non-positive recipe ids are skipped without a query.
        if (recipeId <= 0) return;
        // Ingredients are read from entries with list id -1 whose CopyOf column equals the recipe
        // id.
        Cursor c = writer.rawQuery("SELECT * FROM `Entries` WHERE `State`=1 AND `ID_List`=? AND `CopyOf`=?", new String[]{"-1", ""+recipeId});
        while (c.moveToNext()) {
            ListEntry fromRecipe = new ListEntry(c);
            // Ingredients flagged as excluded from add-all are never copied.
            if(fromRecipe.isExcludeInAddAll()) {
                continue;
            }
            ListEntry matching = null;
            for(ListEntry existing : existingEntries) {
                if(fromRecipe.getDescription() == null) {
                    fromRecipe.setDescription("");
                }
                if(fromRecipe.getAmountType() == null) {
                    fromRecipe.setAmountType("");
                }
                // A match needs an equal description, an equal amount type and an equal note,
                // where two null notes count as equal; the first candidate that fits wins. For
                // example, recipe "Milk" in "l" with no note matches an existing "Milk" in "l"
                // with no note, but not "Milk" in "ml".
                if (fromRecipe.getDescription().equals(existing.getDescription()) && fromRecipe.getAmountType().equals(existing.getAmountType())
                        && Objects.equals(fromRecipe.getNote(), existing.getNote())) {
                    matching = existing;
                    break;
                }
            }
            if(matching != null){
                updateExisting(matching, fromRecipe);
            }else{
                createNew(fromRecipe);
            }
        }
        c.close();
    }

    private void createNew(ListEntry fromRecipe) {
        ListEntry newEntry = new ListEntry(fromRecipe.getDescription(), targetListId);
        newEntry.setRemoteId(0);
        newEntry.setLastChange("");
        newEntry.setAmount(fromRecipe.getAmount());
        newEntry.setSection(fromRecipe.getSection());
        newEntry.setAmountType(fromRecipe.getAmountType());
        newEntry.setPrice(fromRecipe.getPrice());
        newEntry.setColor(fromRecipe.getColor());
        newEntry.setNote(fromRecipe.getNote());
        newEntry.setLink(fromRecipe.getLink());
        // The insert comes first so that newEntry has its database id before that id names the
        // copied image file below.
        newEntry.insertIntoDatabase(writer, false, true);
        // Adding it here lets a later recipe with the same ingredient merge into this new entry
        // instead of creating a second one.
        existingEntries.add(newEntry);

        // Images
        if(fromRecipe.hasAnyImage()) {
            File entryImage = fromRecipe.getAnyImage();
            File destination = Util.createImageFile(newEntry.getId());
            try (InputStream inputStream = context
                        .getContentResolver()
                        .openInputStream(Uri.fromFile(entryImage));
                 OutputStream outputStream = context
                        .getContentResolver()
                        .openOutputStream(Uri.fromFile(destination))) {
                IOUtils.copy(inputStream, outputStream);
            } catch (IOException ioe) {
                // A failed image copy only shows a toast and logs; the entry stays inserted
                // without its image.
                Toast.makeText(context, R.string.error_occured, Toast.LENGTH_LONG).show();
                ioe.printStackTrace();
            }catch(Exception e) {
                Toast.makeText(context, R.string.error_occured, Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    private void updateExisting(ListEntry matching, ListEntry fromRecipe) {
        // Amount and price are added to the existing entry, e.g. existing amount 2 plus ingredient
        // amount 3 gives 5; the existing entry keeps its own note, color and section.
        matching.setAmount(matching.getAmount()+fromRecipe.getAmount());
        matching.setPrice(matching.getPrice() + fromRecipe.getPrice());
        matching.updateInDatabase(writer, false, true);
    }
}
