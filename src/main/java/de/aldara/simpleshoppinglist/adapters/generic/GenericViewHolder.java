/*
 * Holds one row view and its current item; setData stores the item and edit flag, then lets the
 * subclass configure the view.
 */
package de.aldara.simpleshoppinglist.adapters.generic;

import android.view.View;

public abstract class GenericViewHolder<T> {

    protected View view;
    protected T object;
    protected boolean edit;

    public GenericViewHolder(View view) {
        this.view = view;
    }

    public void setData(T data, boolean edit) {
        this.object = data;
        this.edit = edit;
        this.configure(data, edit);
    }

    protected abstract void configure(T data, boolean edit);
}
