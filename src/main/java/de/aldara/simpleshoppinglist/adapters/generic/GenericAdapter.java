/*
 * Binds a list of items to rows through a GenericAdapterCallback, which builds view holders and
 * receives clicks. Rows are recycled: a view holder is created once per inflated view, kept in its
 * tag and re-bound with the current item and the edit flag. setData and setEdit both redraw the
 * list.
 */
package de.aldara.simpleshoppinglist.adapters.generic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenericAdapter<DataType> extends ArrayAdapter<DataType> {

    private List<DataType> objects;
    private GenericAdapterCallback<DataType> callback;
    private boolean edit;
    private int resource;

    /**
     * The context comes from the callback, so the callback must be ready when the adapter is
     * constructed.
     */
    public GenericAdapter(int resource, List<DataType> objects, GenericAdapterCallback<DataType> callback) {
        super(callback.getContext(), resource, objects);
        this.objects = objects;
        this.callback = callback;
        this.resource = resource;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the contents of the list shared with the base class in place, then redraws.
     */
    public void setData(List<DataType> data) {
        objects.clear();
        objects.addAll(data);
        this.notifyDataSetChanged();
    }

    public List<DataType> getObjects() {
        // Returns a copy, so callers can change it without affecting the displayed list.
        return new ArrayList<>(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = ((LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, parent, false);

        GenericViewHolder<DataType> viewHolder;
        // A view without a tag is freshly inflated and gets its holder now; recycled views reuse
        // theirs.
        if (convertView.getTag() == null) {
            viewHolder = this.callback.generateViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GenericViewHolder<DataType>) convertView.getTag();
        }

        final DataType data = objects.get(position);
        viewHolder.setData(data, edit);

        // Listeners are set on every bind so a recycled row reports its current item, not the one
        // it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.itemClicked(data);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The callback's return value tells the list whether the long click was consumed.
                return callback.itemLongClicked(data);
            }
        });

        return convertView;
    }

    public boolean isEdit() {
        return edit;
    }
}
