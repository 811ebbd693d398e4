/*
 * Wraps a list of recipe containers under a single recipes field, with no logic of its own.
 */
package de.aldara.simpleshoppinglist.util.api.model;

import java.util.List;

public class RecipesReponse {
    private List<RecipeContainer> recipes;

    public List<RecipeContainer> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<RecipeContainer> recipes) {
        this.recipes = recipes;
    }
}
