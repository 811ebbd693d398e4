package de.aldara.simpleshoppinglist.util.api.model;

/**
 * Element type of RecipeModel's ingredient list. No code reads or writes its fields yet, so it has
 * none.
 */
public class IngredientModel {
}
