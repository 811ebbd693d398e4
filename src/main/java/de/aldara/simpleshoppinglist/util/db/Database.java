/*
 * Creates, fills and upgrades the app's SQLite database through the SQLiteOpenHelper callbacks. A
 * new install gets every table in its current shape from onCreate, followed by demo data: a sample
 * recipe with ingredients, a sample shopping list, demo recipe lists and a picture file for the
 * recipe. An existing install goes through onUpgrade, which walks the stored version up one step
 * at a time and collects SQL strings and follow-up actions. It runs all of the queries first and
 * the actions last, so each action finds the tables and columns that the queries add. A failing
 * query, other than a constraint violation, is reported through a debug mail request and is then
 * rethrown from that request's callback.
 */
package de.aldara.simpleshoppinglist.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.DebugApi;
import de.aldara.simpleshoppinglist.util.api.model.MailRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Database extends SQLiteOpenHelper {

    // Datenbank-Version.
    public static final int DATABASE_VERSION = 27;

    // Dateiname der Datenbank.
    public static final String DATABASE_NAME = "ShoppingList";

    /**
     * Kept for the localized strings in the demo data, and for the demo actions and the picture
     * helper that need a Context.
     */
    private final Context context;

    public Database(Context context) {
        // Passing DATABASE_VERSION makes the helper call onCreate on an empty database, or
        // onUpgrade when the stored version is lower. A null cursor factory means default cursors
        // are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Legt das Bild für den Pudding, der im Beispielrezept verwendet wird an.
     *
     * @param context Der Context
     */
    public static void createDefaultPicture(Context context) {
        MySettings mySettings = new MySettings(context);
        // The settings flag makes this a one-time step. Once the picture has been written, later
        // calls return here without touching the file or the cache.
        if (mySettings.getBoolean(MySettings.BOOL_KEY.PUDDING_PICTURE_CREATED)) return;
        try {
            // Bitmap laden und in Datei schreiben
            File file = Util.createImageFile(1);
            // An existing file is kept as it is, and in that case the flag is not set, so the next
            // call checks the file again.
            if (!file.exists()) {
                Bitmap pudding = BitmapFactory.decodeResource(context.getResources(), R.drawable.entry_recipe_cake);
                OutputStream outStream = context.getContentResolver().openOutputStream(Uri.fromFile(file));
                pudding.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.close();
                // Set only after the stream was written and closed without an exception, so a
                // failed write is tried again on the next call.
                mySettings.setBooleanNow(MySettings.BOOL_KEY.PUDDING_PICTURE_CREATED, true);
            }
            // Dateiname in den ImageCache schreiben
            ImageCache.getInstance().addOneFile(1, file);
        } catch (IOException e) {
            // An IOException from creating or writing the file is logged and swallowed. The flag
            // stays unset and the cache is not updated.
            e.printStackTrace();
        }
    }

    /**
     * Gibt einen Zeitstempel im Format Jahr-Monat-Tag_Stunde-Minute-Sekunde zurueck.
     *
     * @return Gibt den Stempel zurueck
     */
    public static String stampWithoutSpaceholders() {
        // Calendar.MONTH counts from 0, hence the +1. Every field after the year is padded to two
        // digits, so March gives "03". All fields come from one moment.
        Calendar now = Calendar.getInstance();
        String stamp = now.get(Calendar.YEAR) + "-" +
                String.format("%02d", now.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", now.get(Calendar.DAY_OF_MONTH)) + "_" +
                String.format("%02d", now.get(Calendar.HOUR_OF_DAY)) + "-" +
                String.format("%02d", now.get(Calendar.MINUTE)) + "-" +
                String.format("%02d", now.get(Calendar.SECOND));
        Log.i("Created Stamp", stamp);
        return stamp;
    }

    /**
     * Runs once for a new database file. Every table is created directly in its current shape
     * rather than through the upgrade steps, and the demo data is written through the same handle
     * passed in here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("CreateDB", "Start creating DatabaseShoppingList");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Lists` (" +
                "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  `Type` INTEGER," +
                "  `Name` TEXT," +
                "  `RemoteKey` TEXT," +
                "  `RemoteKey2` TEXT," +
                "  `RemoteId` TEXT," +
                "  `State` INTEGER," +
                "  `Synced` INTEGER," +
                "  `LastChange` TEXT," +
                "  `HideInAllList` INTEGER" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Entries` (" +
                "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  `ID_List` INTEGER," +
                "  `CopyOf` INTEGER," +
                "  `Description` TEXT," +
                "  `Section` TEXT," +
                "  `Note` TEXT," +
                "  `Link` TEXT," +
                "  `Checked` INTEGER," +
                "  `RemoteId` INTEGER," +
                "  `Cooking` TEXT," +
                "  `Price` DOUBLE," +
                "  `State` INTEGER," +
                "  `Synced` INTEGER," +
                "  `Persons` INTEGER," +
                "  `PrepTime` INTEGER," +
                "  `Amount` DOUBLE," +
                "  `AmountType` TEXT," +
                "  `LastChange` TEXT," +
                "  `RemotePicture` TEXT," +
                "  `MarkColor` INTEGER," +
                "  `entry_order` INTEGER," +
                "  `NoScaleForPersons` INTEGER," +
                "  `ExcludeInAddAll` INTEGER" +
                ");");
        // The section name is itself the primary key, so each name can be stored only once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Sections`(" +
                "  `Section` TEXT PRIMARY KEY" +
                "  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS `AmountTypes`(" +
                "  `AmountType` TEXT PRIMARY KEY," +
                "  `SortI` INTEGER" +
                "  );");
        // Keyed by entry name, so each name is stored once along with its last used section, unit,
        // amount, price and note.
        db.execSQL("CREATE TABLE IF NOT EXISTS `UsedEntries` (" +
                "  `Name` TEXT PRIMARY KEY," +
                "  `Section` TEXT," +
                "  `AmountType` TEXT," +
                "  `Amount` DOUBLE," +
                "  `PricePerUnit` DOUBLE," +
                "  `Note` TEXT" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `SectionsWeights` (" +
                "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  `ID_List` INTEGER," +
                "  `Section` TEXT," +
                "  `Weight` INTEGER" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Timers` (" +
                "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "  `ID_Entry` INTEGER," +
                "  `Name` TEXT," +
                "  `Seconds` INTEGER" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeLists` (" +
                " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `Name` TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeListMappings` (" +
                " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `ID_RecipeList` INTEGER," +
                " `Description` TEXT," +
                " `OrderInt` INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeListSubMappings` (" +
                " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                " `ID_RecipeListMapping` INTEGER," +
                " `ID_Entry` INTEGER," +
                " `FreeText` TEXT," +
                " `OrderInt` INTEGER);");
        //create default dataset
        insertDefaultEntries(db);
    }

    /**
     * Fills a new database with demo content through the given handle. The picture step writes a
     * file and a settings flag rather than table rows.
     */
    private void insertDefaultEntries(SQLiteDatabase db) {
        createDemoRecipe(db);
        createDemoShoppingList(db);
        new FillDemoRecipeListAction(context).perform(db);
        createDefaultPicture(context);
    }

    /**
     * Creates the example recipe category, then the recipe, then its ingredients. Each insert must
     * come first, because the later rows need the id that the earlier insert assigned.
     */
    private void createDemoRecipe(SQLiteDatabase db) {
        EntryList exampleRecipeList = new EntryList(context.getString(R.string.example_category), Constants.TYPE_RECIPE);
        exampleRecipeList.insertIntoDatabase(db);
        ListEntry recipe = new ListEntry(context.getString(R.string.almond_cake), exampleRecipeList.getId());
        recipe.setPreparationTime(30);
        recipe.setPersons(6);
        recipe.setCooking(context.getString(R.string.almond_cake_cooking));
        // This insert gives the recipe its id, which the ingredients below reference through
        // CopyOf.
        recipe.insertIntoDatabase(db, false, false);
        List<ListEntry> ingredients = Arrays.asList(
                new ListEntry(context.getString(R.string.eggs), 4d, "", Constants.INGREDIENT_LIST_ID, ""),
                new ListEntry(context.getString(R.string.ground_almonds), 250d, "g", Constants.INGREDIENT_LIST_ID, ""),
                new ListEntry(context.getString(R.string.sugar), 130d, "g", Constants.INGREDIENT_LIST_ID, ""),
                new ListEntry(context.getString(R.string.butter), 50d, "g", Constants.INGREDIENT_LIST_ID, ""),
                new ListEntry(context.getString(R.string.bitter_almond_extract), 3d, context.getString(R.string.drops), Constants.INGREDIENT_LIST_ID, "")
        );
        // Ingredients go into the shared ingredient list id rather than the category list, and
        // point back to their recipe through CopyOf. For example, the 250 g of ground almonds
        // becomes one row whose CopyOf is the recipe's id.
        for (ListEntry ingredient : ingredients) {
            ingredient.setCopyOf(recipe.getId());
            ingredient.insertIntoDatabase(db, false, false);
        }
    }

    /**
     * Adds the example shop list and three entries, each with an amount, a unit and a section
     * name. The list is inserted first so that exampleList.getId() returns its row id.
     */
    private void createDemoShoppingList(SQLiteDatabase db) {
        EntryList exampleList = new EntryList(context.getString(R.string.example_shop), Constants.TYPE_ENTRY);
        exampleList.insertIntoDatabase(db);
        ListEntry entry1 = new ListEntry(context.getString(R.string.strawberries), 500d, context.getString(R.string.gram), exampleList.getId(), context.getString(R.string.fruit_vegetable));
        ListEntry entry2 = new ListEntry(context.getString(R.string.potatoes), 2d, context.getString(R.string.kg), exampleList.getId(), context.getString(R.string.fruit_vegetable));
        ListEntry entry3 = new ListEntry(context.getString(R.string.water), 6d, context.getString(R.string.bottles), exampleList.getId(), context.getString(R.string.beverages));
        entry1.insertIntoDatabase(db, false, false);
        entry2.insertIntoDatabase(db, false, false);
        entry3.insertIntoDatabase(db, false, false);
    }

    /**
     * Inserts thirteen localized section names into Sections. It is called only from onUpgrade,
     * after the query that creates that table has run. A name that is already present breaks the
     * primary key; db.insert then returns -1 instead of throwing, so repeats do no harm.
     */
    private void insertDefaultSections(SQLiteDatabase db) {
        String[] defSections = new String[]{
                context.getString(R.string.def_fruit_vegetable),
                context.getString(R.string.def_frozen),
                context.getString(R.string.def_refrigerated),
                context.getString(R.string.def_hygienics),
                context.getString(R.string.sweets),
                context.getString(R.string.def_pasta),
                context.getString(R.string.spices),
                context.getString(R.string.def_beverages),
                context.getString(R.string.def_liquors),
                context.getString(R.string.def_canned),
                context.getString(R.string.def_meat),
                context.getString(R.string.def_baking),
                context.getString(R.string.def_household)
        };
        for (String sectionName : defSections) {
            ContentValues sectionsValues = new ContentValues();
            sectionsValues.put("Section", sectionName);
            db.insert("Sections", null, sectionsValues);
        }
    }

    /**
     * Each block handles exactly one stored version and moves oldVersion on to the next, so the
     * blocks run in sequence from the installed version to the end. For example, an install at
     * version 21 runs the blocks for 21 through 26. Apart from reads, the blocks only queue SQL
     * and actions; nothing is changed until the query loop below.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("Upgrade Database: ", "From " + oldVersion + " to " + newVersion);
        // These flags mark steps that need tables created by queued queries, so those steps run
        // after the query loop.
        boolean doInsertDefaultSections = false;
        boolean doSortSections = false;
        List<String> queries = new ArrayList<>();
        List<DatabaseUpgradeAction> actions = new ArrayList<>();
        if (oldVersion == 1) {
            queries.add("ALTER TABLE `Entries` ADD `Note` TEXT");
            oldVersion++;
        }
        if (oldVersion == 2) {
            queries.add("ALTER TABLE `Entries` ADD `Link` TEXT");
            oldVersion++;
        }
        if (oldVersion == 3) {
            queries.add("ALTER TABLE `Entries` ADD `CopyOf` TEXT");
            oldVersion++;
        }
        if (oldVersion == 4) {
            queries.add("CREATE TABLE IF NOT EXISTS `UsedEntries` (" +
                    "  `Name` TEXT PRIMARY KEY" +
                    ");");
            // Read now, before any queued query has run. Every entry description that belongs to
            // an existing list becomes one INSERT into UsedEntries.
            Cursor c = db.rawQuery("SELECT * FROM `Entries`, `Lists` WHERE `ID_List`=`Lists`.`ID`", null);
            if (c.moveToFirst()) {
                do {
                    // Quotes are doubled to keep the name a valid SQL literal, so Baker's cake
                    // becomes 'Baker''s cake'. A name seen twice produces a duplicate primary key;
                    // that insert fails with a constraint error, which the loop below ignores.
                    queries.add("INSERT INTO `UsedEntries` (`Name`) VALUES ('" + c.getString(c.getColumnIndex("Description")).replace("'", "''") + "')");
                } while (c.moveToNext());
            }
            c.close();
            oldVersion++;
        }
        if (oldVersion == 5) {
            queries.add("ALTER TABLE `Entries` ADD `RemoteId` INTEGER");
            queries.add("ALTER TABLE `Entries` ADD `State` INTEGER");
            queries.add("ALTER TABLE `Entries` ADD `LastChange` TEXT");
            queries.add("ALTER TABLE `Lists` ADD `RemoteKey` TEXT");
            queries.add("ALTER TABLE `Lists` ADD `RemoteKey2` TEXT");
            queries.add("ALTER TABLE `Lists` ADD `State` INTEGER");
            queries.add("ALTER TABLE `Lists` ADD `LastChange` TEXT");
            // Rows that existed before this step get State 1 instead of the NULL that a newly
            // added column would otherwise hold.
            queries.add("UPDATE `Lists` SET `State`='1' WHERE 1");
            queries.add("UPDATE `Entries` SET `State`='1' WHERE 1");
            oldVersion++;
        }
        if (oldVersion == 6) {
            queries.add("ALTER TABLE `Entries` ADD `Synced` INTEGER");
            queries.add("ALTER TABLE `Lists` ADD `RemoteId` INTEGER");
            queries.add("ALTER TABLE `Lists` ADD `Synced` INTEGER");
            oldVersion++;
        }
        if (oldVersion == 7) {
            queries.add("ALTER TABLE `Entries` ADD `Persons` INTEGER");
            queries.add("ALTER TABLE `Entries` ADD `Amount` DOUBLE");
            queries.add("ALTER TABLE `Entries` ADD `AmountType` TEXT");
            queries.add("CREATE TABLE IF NOT EXISTS `AmountTypes`(" +
                    "  `AmountType` TEXT PRIMARY KEY" +
                    "  );");
            oldVersion++;
        }
        if (oldVersion == 8) {
            queries.add("CREATE TABLE IF NOT EXISTS `Sections`(" +
                    "  `Section` TEXT PRIMARY KEY" +
                    "  );");
            queries.add("ALTER TABLE `Entries` ADD `Section` TEXT");
            oldVersion++;
            // The default sections need the Sections table queued just above, so they are inserted
            // after the query loop.
            doInsertDefaultSections = true;
        }
        if (oldVersion == 9) {
            queries.add("CREATE TABLE IF NOT EXISTS `SectionsWeights` (" +
                    "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "  `ID_List` INTEGER," +
                    "  `Section` TEXT," +
                    "  `Weight` INTEGER" +
                    ");");
            queries.add("ALTER TABLE `UsedEntries` ADD `Section` TEXT");
            oldVersion++;
            // Per-list section weights are filled after the queries, once the SectionsWeights
            // table exists.
            doSortSections = true;
        }
        // Versions 10 and 11 share one step and both continue at 12. Sections that are NULL become
        // empty strings.
        if (oldVersion == 10 || oldVersion == 11) {
            queries.add("UPDATE `Entries` SET `Section`='' WHERE `Section` IS NULL");
            oldVersion = 12;
        }
        if (oldVersion == 12) {
            queries.add("ALTER TABLE `Entries` ADD `Cooking` Text");
            queries.add("ALTER TABLE `Entries` ADD `Price` Double");
            oldVersion++;
        }
        if (oldVersion == 13) {
            queries.add("ALTER TABLE `Entries` ADD `PrepTime` INTEGER");
            oldVersion++;
        }
        if (oldVersion == 14) {
            queries.add("ALTER TABLE `UsedEntries` ADD `AmountType` TEXT");
            queries.add("ALTER TABLE `UsedEntries` ADD `Amount` DOUBLE");
            queries.add("ALTER TABLE `UsedEntries` ADD `PricePerUnit` DOUBLE");
            // Turns stored totals into unit prices: for example, Price 6.0 with Amount 3 becomes
            // 2.0. Rows with an Amount of 0 or NULL keep their price, which also avoids dividing
            // by zero.
            queries.add("UPDATE `Entries` SET `Price`=(`Price` / `Amount`) WHERE `Amount` > 0");
            oldVersion++;
        }
        if (oldVersion == 15) {
            queries.add("CREATE TABLE IF NOT EXISTS `Timers` (" +
                    "  `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "  `ID_Entry` INTEGER," +
                    "  `Name` TEXT," +
                    "  `Seconds` INTEGER" +
                    ");");
            oldVersion++;
        }
        if (oldVersion == 16) {
            queries.add("ALTER TABLE `Entries` ADD `MarkColor` INTEGER");
            oldVersion++;
        }
        if (oldVersion == 17) {
            queries.add("ALTER TABLE `Entries` ADD `entry_order` INTEGER");
            // Seeds the new order column with each row's ID, so entries keep their current
            // insertion order.
            queries.add("UPDATE `Entries` SET `entry_order`=`ID`");
            oldVersion++;
        }
        if (oldVersion == 18) {
            queries.add("ALTER TABLE `Lists` ADD `HideInAllList` INTEGER");
            // Every existing list gets 0 here instead of NULL.
            queries.add("UPDATE `Lists` SET `HideInAllList`=0");
            oldVersion++;
        }
        if (oldVersion == 19) {
            queries.add("CREATE TABLE IF NOT EXISTS `RecipeLists` (" +
                    " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " `Name` TEXT);");
            queries.add("CREATE TABLE IF NOT EXISTS `RecipeListMappings` (" +
                    " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " `ID_RecipeList` INTEGER," +
                    " `ID_Entry` INTEGER," +
                    " `Description` TEXT);");
            // Queued as an action so that it runs after every query. By then the tables created
            // here exist, along with the columns that later steps add.
            actions.add(new FillDemoRecipeListAction(context));
            oldVersion++;
        }
        if (oldVersion == 20) {
            queries.add("CREATE TABLE IF NOT EXISTS `RecipeListSubMappings` (" +
                    " `ID` INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " `ID_RecipeListMapping` INTEGER," +
                    " `ID_Entry` INTEGER);");
            oldVersion++;
        }
        if (oldVersion == 21) {
            queries.add("ALTER TABLE `Entries` ADD `NoScaleForPersons` INTEGER");
            queries.add("ALTER TABLE `Entries` ADD `ExcludeInAddAll` INTEGER");
            oldVersion++;
        }
        if (oldVersion == 22) {
            queries.add("ALTER TABLE `AmountTypes` ADD `SortI` INTEGER");
            // The numbering needs the SortI column added just above, so it runs as an action after
            // the queries.
            actions.add(new FillSortisAction(context));
            oldVersion++;
        }
        if (oldVersion == 23) {
            Cursor cursor = db.rawQuery("PRAGMA table_info(Entries)", null);
            boolean isRemotePictureAlreadyTaken = false;
            while (cursor.moveToNext()) {
                if ("RemotePicture".equals(cursor.getString(1))) {
                    isRemotePictureAlreadyTaken = true;
                    break;
                }
            }
            cursor.close();
            if (!isRemotePictureAlreadyTaken) {
                queries.add("ALTER TABLE `Entries` ADD `RemotePicture` TEXT");
            }
            oldVersion++;
        }
        if (oldVersion == 24) {
            queries.add("ALTER TABLE `RecipeListMappings` ADD `OrderInt` INTEGER");
            queries.add("ALTER TABLE `RecipeListSubMappings` ADD `OrderInt` INTEGER");
            // Existing mappings get their ID as their order, which keeps their current sequence.
            queries.add("UPDATE `RecipeListMappings` SET `OrderInt`=`ID`");
            queries.add("UPDATE `RecipeListSubMappings` SET `OrderInt`=`ID`");
            oldVersion++;
        }
        if (oldVersion == 25) {
            queries.add("ALTER TABLE `RecipeListSubMappings` ADD `FreeText` TEXT");
            oldVersion++;
        }
        // The final step leaves oldVersion unchanged, because no further block follows it.
        if (oldVersion == 26) {
            queries.add("ALTER TABLE `UsedEntries` ADD `Note` TEXT");
        }
        // Each query runs on its own. A SQLiteConstraintException is skipped and the loop
        // continues, as with the duplicate UsedEntries names from step 4.
        for (final String query : queries) {
            Log.i("perform update query", query);
            try {
                db.execSQL(query);
            } catch (SQLiteConstraintException e) {
                // constraint violations are ignored
            } catch (final Exception e) {
                // Any other failure is sent as a debug mail that holds the message, the query and
                // the stack trace. The call is asynchronous, so this loop goes straight on to the
                // next query.
                final MailRequest mailRequest = new MailRequest();
                mailRequest.setMessage(e.getMessage() + " Query was: " + query);
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                mailRequest.setStackTrace(writer.toString());
                Call<String> mailCall = ApiFactory.create(DebugApi.class).mail(mailRequest);
                mailCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Whether the mail succeeds or fails, the original exception is rethrown
                        // unchanged from the callback, even a checked one, by way of sneakyThrow.
                        throw Database.<RuntimeException>sneakyThrow(e);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        throw Database.<RuntimeException>sneakyThrow(e);
                    }
                });
            }
        }
        if (doInsertDefaultSections) {
            insertDefaultSections(db);
        }
        if (doSortSections) {
            // Calls Util.insertSectionsSorts with the ID of every list.
            Cursor c = db.rawQuery("SELECT * FROM `Lists`", null);
            if (c.moveToFirst()) {
                do {
                    Util.insertSectionsSorts(c.getInt(c.getColumnIndex("ID")), db);
                } while (c.moveToNext());
            }
            c.close();
        }
        // Actions run last, in the order in which their steps were reached.
        for (DatabaseUpgradeAction action : actions) {
            action.perform(db);
        }
    }

    // Rethrows the given throwable unchanged, even if it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The RuntimeException type witness at the call sites lets them throw a checked exception
        // without declaring it. The erased cast leaves the throwable unchanged, and the declared
        // return value is never produced; it exists only so that callers can write throw.
        throw (T) throwable;
    }

    /**
     * Runs the given SQL on the readable database and logs each row as column:value pairs joined
     * by " | ", or logs a single message when there are no rows.
     */
    public void testQuery(String query) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            Log.i("TestQuery found", "sth");
            do {
                String result = "";
                for (int i = 0; i < c.getColumnCount(); i++) {
                    result += c.getColumnName(i) + ":" + c.getString(i) + " | ";
                }
                Log.i("Found Entry: ", result);
            } while (c.moveToNext());
        } else {
            Log.i("TestQuery", "keine Ergebnisse");
        }
        c.close();
    }
}
