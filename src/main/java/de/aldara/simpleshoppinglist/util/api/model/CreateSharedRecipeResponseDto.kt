/*
 * Share response holding the access token returned for the uploaded recipe.
 */
package de.aldara.simpleshoppinglist.util.api.model

data class CreateSharedRecipeResponseDto(
  val accessToken: String
)
