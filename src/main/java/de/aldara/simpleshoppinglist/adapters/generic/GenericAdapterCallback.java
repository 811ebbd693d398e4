/*
 * Supplies the context, click handling and per-row view holders that GenericAdapter needs.
 */
package de.aldara.simpleshoppinglist.adapters.generic;

import android.content.Context;
import android.view.View;

public interface GenericAdapterCallback<T> {

    Context getContext();

    void itemClicked(T data);

    boolean itemLongClicked(T data);

    GenericViewHolder<T> generateViewHolder(View convertView);

}
