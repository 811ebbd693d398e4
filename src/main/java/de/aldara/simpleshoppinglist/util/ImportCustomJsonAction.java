/*
 * Imports recipes from JSON text into the database. The whole stream is first read into a string.
 * Each object in the recipeCategories array then becomes a recipe list, each of its recipes
 * becomes an entry with two timer presets, and each ingredient becomes an entry tied to that
 * recipe. An error in one recipe or ingredient is written to the log returned by getLog, and the
 * rest of the import goes on. The result counts the recipes whose import finished without an
 * exception.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.ojects.ListEntry;
import de.aldara.simpleshoppinglist.ojects.TimerPreset;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportCustomJsonAction {

	private final Context context;

	public interface ProgressListener {
		void updateProgress(String message, int step, int elementId);
	}

	private ProgressListener progressListener;

	/**
	 * Gets one line for each failed recipe or ingredient, across every call on this instance;
	 * nothing here clears it.
	 */
	private StringBuilder log = new StringBuilder();

	public ImportCustomJsonAction(Context context) {
		this.context = context;
	}

	public int startImport(InputStream inputStream) throws JSONException, JsonContentException, IOException {
		return importFile(inputStream);
	}

	private int importFile(InputStream inputStream) throws IOException, JSONException, JsonContentException {
		StringBuilder builder = new StringBuilder();
		// Line breaks are dropped when the lines are joined, which valid JSON does not need
		// between its tokens.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;

		while ((line = reader.readLine()) != null) {
			builder.append(line);
		}

		reader.close();

		return importData(builder.toString());
	}

	public int importData(String s) throws JSONException, JsonContentException, IOException {
		// Throws JSONException if the text is not a JSON object. Nothing is written in that case,
		// or when the key check fails, because the database is opened only after both.
		JSONObject object = new JSONObject(s);
		if (!object.has("recipeCategories")) {
			throw new JsonContentException();
		}

		JSONArray recipeCategories = object.getJSONArray("recipeCategories");


		int imports = 0;

		Database db = new Database(context);
		SQLiteDatabase database = db.getWritableDatabase();

		// finally closes the database even when a category throws, for example on a missing name.
		// Categories imported before that stay stored, since no transaction wraps the loop.
		try {
			for (int i = 0; i < recipeCategories.length(); i++) {
				imports += importRecipeCategory(recipeCategories.getJSONObject(i), database);
			}
		} finally {
			database.close();
			db.close();
		}

		return imports;
	}

	private int importRecipeCategory(JSONObject object, SQLiteDatabase database) throws JSONException {
		String name = object.getString("name");
		// Empty names and categories without recipes are skipped and add 0 to the count, while a
		// missing name throws and ends the whole import.
		if (name.isEmpty()) {
			return 0;
		}

		if (!object.has("recipes")) { return 0; }

		//Create or get list
		Cursor c = database.rawQuery(
				"SELECT * FROM `Lists` WHERE `Name`=? AND `Type`=? AND `State`=?",
						new String[]{name, ""+Constants.TYPE_RECIPE, ""+Constants.STATE_ACTIVE});

		EntryList eList;

		// Reuses an active recipe list with the same name, so importing the same file twice adds
		// its recipes to that list again rather than creating a second list.
		if (c.moveToNext()) {
			eList = new EntryList(c, database);
		} else { //Create list
			eList = new EntryList(name, Constants.TYPE_RECIPE);
			eList.insertIntoDatabase(database);
		}
		c.close();
		JSONArray recipes = object.getJSONArray("recipes");


		int importCount = 0;

		for (int i = 0; i < recipes.length(); i++) {
			// The index i is used only to label log lines and counts from 0 within this category.
			if (importRecipe(eList, recipes.getJSONObject(i), database, i)) {
				importCount++;
			}
		}

		return importCount;
	}

	private boolean importRecipe(EntryList eList, JSONObject object, SQLiteDatabase database, int recipeIndex) {
		try {
			ListEntry recipe = new ListEntry(object.getString("name"), eList.getId());
			recipe.setNote(object.getString("note"));
			recipe.setLink(object.getString("link"));
			recipe.setCooking(object.getString("cooking_description"));
			recipe.setPersons(object.getInt("persons"));
			// A count of 0 or below is stored as 1; for example, -3 becomes 1.
			if (recipe.getPersons() <= 0) {
				recipe.setPersons(1);
			}
			recipe.setPreparationTime(object.getInt("cooking_time"));

			// Inserted before the timers and ingredients, which read recipe.getId() after this
			// call. If a later step throws, the recipe stays stored but is not counted.
			recipe.insertIntoDatabase(database, false, true);

			// Both timers are always read, so a recipe without the timer keys fails here after the
			// recipe itself has been inserted.
			TimerPreset timer1 = new TimerPreset(object.getInt("timer1_seconds"), recipe.getId(), object.getString("timer1_name"));
			TimerPreset timer2 = new TimerPreset(object.getInt("timer2_seconds"), recipe.getId(), object.getString("timer2_name"));

			timer1.insertIntoDatabase(database);
			timer2.insertIntoDatabase(database);

			if (object.has("ingredients")) {
				JSONArray ingredients = object.getJSONArray("ingredients");
				for (int i = 0; i < ingredients.length(); i++) {
					// importIngredient catches its own errors, so a bad ingredient is logged but
					// never stops the recipe from being counted.
					importIngredient(recipe.getId(), ingredients.getJSONObject(i), database, recipeIndex, i);
				}
			}
			return true;
		} catch (Exception e) {
			log.append(context.getString(R.string.recipe) + " #").append(recipeIndex).append(": ").append(e.getMessage()).append("\n");
			return false;
		}
	}

	private void importIngredient(int copyOfRecipeId, JSONObject object, SQLiteDatabase database, int recipeIndex, int ingredientIndex) throws JSONException {
		try {
			// Every key read here is required. A missing one logs this ingredient with its recipe
			// and ingredient index and skips it.
			ListEntry ingredient = new ListEntry(object.getString("name"), object.getDouble("amount"), object.getString("amount_type"), Constants.INGREDIENT_LIST_ID, object.getString("section"));
			ingredient.setCopyOf(copyOfRecipeId);
			ingredient.setPrice(object.getDouble("price"));
			ingredient.setNote(object.getString("note"));
			ingredient.setSection(object.getString("section"));
			ingredient.insertIntoDatabase(database, false, false);
		} catch (Exception e) {
			log.append(context.getString(R.string.recipe) + " #")
			   .append(recipeIndex)
			   .append(", " + context.getString(R.string.ingredient) + " #")
			   .append(ingredientIndex)
			   .append(": ")
			   .append(e.getMessage())
			   .append("\n");
		}
	}

	public String getLog() {
		return log.toString();
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
}
