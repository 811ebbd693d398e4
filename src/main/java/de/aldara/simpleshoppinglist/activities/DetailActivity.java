package de.aldara.simpleshoppinglist.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.AdActivity;
import de.aldara.simpleshoppinglist.activities.common.ReloadActivity;
import de.aldara.simpleshoppinglist.ojects.ListEntry;

/**
 * Details of one entry or ingredient. For now only an empty screen with the members other classes
 * call.
 */
public class DetailActivity extends AdActivity implements ReloadActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_empty);
    }

    public void copyIngredientToList(ListEntry ingredient) {
    }

    public void setBitmap(Bitmap bitmap) {
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void reloadData() {
    }

    @Override
    public void disableSync() {
    }

    @Override
    public void forceSync() {
    }
}
