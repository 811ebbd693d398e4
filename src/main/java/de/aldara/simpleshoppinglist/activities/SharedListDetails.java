/*
 * Shows the share link for one stored list and passes it to the system share sheet. onCreate reads
 * the mode extra first, because the button colour and the link form built in loadData both depend
 * on it. It then binds the views and builds the link from the list's remote key, read from the
 * `Lists` table. The public onClickSharedListDetail shares whatever text the view currently shows.
 */
package de.aldara.simpleshoppinglist.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.ojects.EntryList;
import de.aldara.simpleshoppinglist.util.Constants;
import de.aldara.simpleshoppinglist.util.Util;
import de.aldara.simpleshoppinglist.util.db.Database;

public class SharedListDetails extends TopActivity {

    /**
     * Display mode from the EXTRA_MODE intent extra, defaulting to MODE_ENTRY; it picks the button
     * colour and which link form is built.
     */
    private int mode;

    private TextView writeKeyText;
    private Button shareButton;

    private void bindViews() {
        writeKeyText = findViewById(R.id.write_key_text);
        shareButton = findViewById(R.id.share_button1);
    }

    private void loadData() {
        // 0 is both the default for a missing extra and the rejection value, so a launch without
        // an id closes the screen without opening the database.
        int listId = getIntent().getIntExtra(Constants.EXTRA_ID, 0);
        if(listId == 0) {
            finish();
        }
        else {
            Database database = new Database(this);
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor c = db.rawQuery("SELECT * FROM `Lists` WHERE `ID`='" + listId + "'", null);
            // With no matching row the screen finishes; the cursor and both database handles are
            // still closed below on either branch.
            if(c.moveToFirst()) {
                EntryList list = new EntryList(c, db);
                String writeKey = list.getRemoteKey();

                // Recipe-mode lists get a category link whose query parameter is accessKey, the
                // same name SubscribeCategoryActivity reads from its intent data; every other mode
                // gets a sync link carrying the key as key.
                if(Util.isRecipeMode(mode)) {
                    writeKeyText.setText(Constants.server("https://shared-lists.example/") + "category.php?accessKey=" + writeKey);
                }
                else {
                    writeKeyText.setText(Constants.server("https://shared-lists.example/") + "sync.php?key=" + writeKey);
                }
            }
            else {
                finish();
            }

            c.close();
            db.close();
            database.close();
        }
    }

    public void onClickSharedListDetail(View v) {
        // Shares the link text exactly as shown, through an implicit ACTION_SEND intent of type
        // text/plain, so the system chooses the receiving app.
        String share = writeKeyText.getText().toString();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_shared_list_details);

        // Must be read before bindViews and loadData run, since both branch on it.
        mode = getIntent().getIntExtra(Constants.EXTRA_MODE, Constants.MODE_ENTRY);

        changeNavigationBarColor(Util.getColorForMode(mode));

        bindViews();
        if(Util.isRecipeMode(mode)) {
            shareButton.setBackgroundResource(R.color.lindgreen);
        }
        else {
            shareButton.setBackgroundResource(R.color.my_orange);
        }

        loadData();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
