/*
 * Subscribes to a shared recipe category named by the accessKey query parameter of the launching
 * intent's data URI. onCreate starts the import only when an add-on is bought, and then only
 * through the terms popup's listener; otherwise it shows a buy request. startImport first looks
 * for a local list with that remote key and State 1, and stops if it finds one. Otherwise it asks
 * the categories API for that key asynchronously. On success the first returned category is stored
 * as a new recipe list and the lists screen opens in recipe mode; any failure goes through
 * error().
 */
package de.aldara.simpleshoppinglist.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.CategoriesService;
import de.aldara.simpleshoppinglist.util.api.model.CategoriesReponse;
import de.aldara.simpleshoppinglist.util.api.model.CategoryResponse;
import de.aldara.simpleshoppinglist.util.db.Database;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeCategoryActivity extends TopActivity {

    /**
     * Service instance created once per activity; its calls are enqueued, so their results arrive
     * in callbacks after startImport has returned.
     */
    private final CategoriesService api = ApiFactory.create(CategoriesService.class);

    private TextView textView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_subscribe_category);
        textView = findViewById(R.id.subscribingCategoryText);
        progressBar = findViewById(R.id.subscribingSpinner);
        // Uses MODE_RECIPE, the same mode passed to ListsActivity after a successful import.
        changeNavigationBarColor(Util.getColorForMode(Constants.MODE_RECIPE));

        MySettings settings = new MySettings(this);
        // Either the all-add-ons purchase or the sync-lists purchase unlocks importing;
        // startImport runs only from the listener passed to the terms popup.
        if(settings.getBoolean(MySettings.BOOL_KEY.IAB_ALL_BOUGHT) || settings.getBoolean(MySettings.BOOL_KEY.IAB_SYNC_LISTS_BOUGHT))
            Util.showAcceptTermsPopup(this, R.string.sync_list, R.string.accept_terms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startImport();
                }
            });
        else
            Util.showBuyRequest(this, R.string.funciton_not_available_message);

    }


    private void startImport() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.import_recipes_cat);

        Uri data = getIntent().getData();
        // The key read from the opening URI is used twice: as the match value for the local
        // duplicate check and as the value sent to the API.
        String accessKey = data.getQueryParameter("accessKey");

        Database database = new Database(this);
        SQLiteDatabase db = database.getReadableDatabase();
        // Only a row with this remote key and State '1' counts as already subscribed; a row with
        // the same key in any other state does not block a new import.
        Cursor c = db.rawQuery("SELECT * FROM `Lists` WHERE RemoteKey=? and State=?", new String[]{accessKey, "1"});
        // When a row is found, every handle is closed here because the return skips the shared
        // cleanup below.
        if(c.moveToNext()) {
            // already imported
            textView.setText(R.string.category_already_synced);
            progressBar.setVisibility(View.INVISIBLE);
            c.close();
            db.close();
            database.close();
            return;
        }

        c.close();
        db.close();
        database.close();

        // The API takes a list of keys; only this one key is sent, and only the first category in
        // the reply is used.
        List<String> authKeys = new ArrayList<>();
        authKeys.add(accessKey);

        Call<CategoriesReponse> call = api.getCategories(authKeys);
        call.enqueue(new Callback<CategoriesReponse>() {
            @Override
            public void onResponse(Call<CategoriesReponse> call, Response<CategoriesReponse> response) {

                // A non-successful HTTP status and an empty categories list both end in error()
                // without writing anything.
                if(!response.isSuccessful() || response.body().getCategories().size() <= 0) {
                    error();
                }
                else {
                    // The first category becomes a new TYPE_RECIPE list: its id, access key and
                    // insert timestamp are copied into the remote id, remote key and last change.
                    CategoryResponse cat = response.body().getCategories().get(0);
                    EntryList list = new EntryList(cat.getName(), Constants.TYPE_RECIPE);
                    list.setRemoteId(cat.getId());
                    list.setRemoteKey(cat.getAccessKey());
                    list.setLastChange(cat.getInsertTimestamp());

                    // A fresh writable handle is opened in the callback, because the handle from
                    // the duplicate check was closed before the request was sent.
                    Database database = new Database(SubscribeCategoryActivity.this);
                    SQLiteDatabase db = database.getWritableDatabase();
                    list.insertIntoDatabase(db, false);
                    db.close();
                    database.close();

                    // This activity is not finished, so it stays on the back stack beneath the
                    // lists screen.
                    Intent intent = new Intent(SubscribeCategoryActivity.this, ListsActivity.class);
                    intent.putExtra(Constants.EXTRA_MODE, Constants.MODE_RECIPE);
                    startActivity(intent);
                }

            }

            @Override
            public void onFailure(Call<CategoriesReponse> call, Throwable t) {
                error();
            }
        });


    }

    /**
     * Shared by the unsuccessful-response and network-failure paths: it shows a long toast, hides
     * the spinner and puts the error text in place of the progress message.
     */
    private void error() {
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(R.string.error);
    }
}
