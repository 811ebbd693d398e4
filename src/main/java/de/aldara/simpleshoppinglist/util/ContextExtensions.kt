/*
 * Resolves a theme attribute, such as a color attribute, to the raw integer value it holds.
 */
package de.aldara.simpleshoppinglist.util

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

fun Context.getColorFromAttr(
  @AttrRes attrColor: Int,
  typedValue: TypedValue = TypedValue(),
  resolveRefs: Boolean = true,
): Int {
  // With resolveRefs true, a reference attribute is followed to its final value.
  theme.resolveAttribute(attrColor, typedValue, resolveRefs)
  return typedValue.data
}
