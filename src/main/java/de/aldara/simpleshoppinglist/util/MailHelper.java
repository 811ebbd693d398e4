/*
 * Offers two ways to report problems. sendHelpMail opens a mail app chosen by the user with a
 * prefilled support message that ends with the app and Android version. sendInfoMail posts a
 * message and an optional stack trace to a backend through a Retrofit call built by ApiFactory.
 * That call is fire-and-forget: it is enqueued asynchronously, its response and failure are both
 * ignored, and any exception while building it is swallowed.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.util.api.ApiFactory;
import de.aldara.simpleshoppinglist.util.api.DebugApi;
import de.aldara.simpleshoppinglist.util.api.model.MailRequest;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MailHelper {

    public static void sendHelpMail(Context c) {
        // Stays "unknown" if the package lookup fails; the Android part is still appended, giving
        // the form "<name>_<code> (Android: <release> API: <sdk>)".
        String version = "unknown";
        try {
            PackageManager manager = c.getPackageManager();
            PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);

            version = info.versionName + "_" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            version += " (Android: " + Build.VERSION.RELEASE + " API: " + Build.VERSION.SDK_INT + ")";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser asks
        // each time rather than using a default app.
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "App Support <support@mail.example>", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.help) + " SSL Android");
        // The version string follows the help text directly, with no separator added here.
        emailIntent.putExtra(Intent.EXTRA_TEXT, c.getString(R.string.help_mail_text) + version);
        c.startActivity(Intent.createChooser(emailIntent, c.getString(R.string.send_e_mail)));
    }

    public static void sendInfoMail(String info, Throwable e) {
        try {
            MailRequest mailRequest = new MailRequest();
            mailRequest.setMessage(info);
            String stackTrace = "";
            // A null Throwable sends an empty stack trace rather than null.
            if (e != null) {
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                stackTrace = writer.toString();
            }
            mailRequest.setStackTrace(stackTrace);
            // enqueue returns at once, so this method finishes before the server answers.
            ApiFactory.create(DebugApi.class).mail(mailRequest).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // nothing to do
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // nothing to do
                }
            });
        } catch (Exception ex) {
            // errors are ignored
        }
    }
}
