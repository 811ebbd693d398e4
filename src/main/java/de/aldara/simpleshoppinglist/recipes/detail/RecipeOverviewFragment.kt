package de.aldara.simpleshoppinglist.recipes.detail

import androidx.fragment.app.Fragment
import de.aldara.simpleshoppinglist.R

/**
 * Overview tab of RecipeActivity. For now it shows an empty page.
 */
class RecipeOverviewFragment : Fragment(R.layout.fragment_recipe_overview)
