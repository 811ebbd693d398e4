package de.aldara.simpleshoppinglist.activities.common;

/**
 * Base between TopActivity and AdActivity / RecipeSearchActivity. It adds nothing to TopActivity.
 */
public class KeepAliveActivity extends TopActivity {
}
