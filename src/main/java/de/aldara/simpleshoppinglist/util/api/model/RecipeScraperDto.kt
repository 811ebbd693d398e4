/*
 * Pairs a scraper name with a URL-matching regular expression held as a string.
 */
package de.aldara.simpleshoppinglist.util.api.model

data class RecipeScraperDto (
  val name: String,
  val urlRegex: String,
)
