/*
 * Recipe payload sent in the recipeStr part of the share request; timer fields are optional, and
 * ingredients default to an empty list.
 */
package de.aldara.simpleshoppinglist.util.api.model

data class CreateSharedRecipeDto (
  val name: String,
  val note: String?,
  val preparationTime: Int,
  val servings: Int,
  val cooking: String,
  val url: String?,
  val timerName: String?,
  val timerSeconds: Int?,
  val ingredients: List<IngredientDto> = emptyList(),
) {
  class IngredientDto (
    val name: String,
    val amount: Double,
    val unit: String,
    val note: String?,
    val url: String?,
  )
}
