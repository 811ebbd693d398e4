/*
 * Inserts two demo recipe lists with localized names: a week plan with one mapping per weekday,
 * and a birthday party with one mapping per course. Database runs this for a new database, and as
 * an upgrade action when coming from version 19.
 */
package de.aldara.simpleshoppinglist.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.RecipeList;
import de.aldara.simpleshoppinglist.ojects.RecipeListMapping;

import java.util.Arrays;
import java.util.List;

class FillDemoRecipeListAction implements DatabaseUpgradeAction {

    private Context context;

    FillDemoRecipeListAction(Context context) {
        this.context = context;
    }

    @Override
    public void perform(SQLiteDatabase db) {
        RecipeList weekPlan = new RecipeList(context.getString(R.string.week_plan));
        // Inserted first so that getId returns the new row id, which its mappings use.
        weekPlan.insertIntoDatabase(db);
        fillMappings(weekPlan.getId(), Arrays.asList(R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday), db);
        RecipeList birthdayParty = new RecipeList(context.getString(R.string.birthday_party));
        birthdayParty.insertIntoDatabase(db);
        fillMappings(birthdayParty.getId(), Arrays.asList(R.string.starter, R.string.main_dish, R.string.dessert), db);
    }

    /**
     * Each description becomes one mapping in the given list, with order numbers counting up from
     * 0 in list order. For example, Monday gets 0 and Sunday gets 6.
     */
    private void fillMappings(int idRecipeList, List<Integer> descriptionIds, SQLiteDatabase db) {
        int orderInt = 0;
        for (int descriptionId : descriptionIds) {
            new RecipeListMapping(idRecipeList, context.getString(descriptionId), orderInt).insertIntoDatabase(db);
            orderInt++;
        }
    }
}
