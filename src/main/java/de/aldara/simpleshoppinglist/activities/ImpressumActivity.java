/*
 * Shows the app's imprint screen inside the drawer layout. Tapping the email text starts a help
 * mail through MailHelper. The version text shows the installed package's version code and name,
 * read from PackageManager, and tapping it toasts the package name. The options menu is reported
 * as created but has no items.
 */
package de.aldara.simpleshoppinglist.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.activities.common.TopActivity;
import de.aldara.simpleshoppinglist.util.MailHelper;

public class ImpressumActivity extends TopActivity {

    /**
     * Holds this activity so the version click listener can pass it as the Context for the toast.
     */
    private ImpressumActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithDrawer(R.layout.activity_impressum);
        changeNavigationBarColor(R.color.my_blue);
        setTitle(getResources().getString(R.string.title_activity_impressum));

        //On click listener for the email
        findViewById(R.id.email_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MailHelper.sendHelpMail(ImpressumActivity.this);
            }
        });

        //Show Verion on TextView
        final TextView verionTextView = findViewById(R.id.verionTextView);
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // The leading empty string turns the int versionCode into string concatenation, so
            // code 12 and name "1.4" show as "12: 1.4".
            verionTextView.setText("" + info.versionCode + ": " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, a fixed message replaces the version text.
            verionTextView.setText(R.string.failed_read_version);
            e.printStackTrace();
        }
        verionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, activity.getPackageName(), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows a menu that stays empty.
        return true;
    }
}
