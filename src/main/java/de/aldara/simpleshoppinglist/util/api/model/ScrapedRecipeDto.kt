package de.aldara.simpleshoppinglist.util.api.model

/**
 * A recipe read from a web page by the scrape API. preparationTime is in minutes; note and
 * imageUrl may be null.
 */
data class ScrapedRecipeDto (
  val name: String,
  val cooking: String,
  val url: String,
  val note: String?,
  val servings: Int,
  val preparationTime: Int,
  val imageUrl: String?,
  val ingredients: List<Ingredient>,
) {
  data class Ingredient (
    val name: String,
    val amount: Double,
    val amountType: String?,
    val note: String?,
  )
}
