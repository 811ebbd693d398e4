/*
 * Checked exception that the import throws when the JSON object has no recipeCategories key.
 */
package de.aldara.simpleshoppinglist.util;

public class JsonContentException extends Exception {

}
