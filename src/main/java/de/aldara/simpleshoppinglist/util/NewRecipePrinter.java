/*
 * Prints a recipe through Android's print framework by rendering it as a self-contained HTML page
 * in an off-screen WebView. print builds the page with buildHtml and loads it. Only once the
 * WebView reports the page finished does createWebPrintJob give a print adapter for that WebView
 * to PrintManager, so the job prints the laid-out page. The CSS is inlined as text, and the recipe
 * photo and the app logo as base64 data URIs, so the page needs no other files while it renders.
 * The ingredient rows come from the list passed in, and the title, time, portions, note and
 * cooking text come from the recipe entry.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.aldara.simpleshoppinglist.R;
import de.aldara.simpleshoppinglist.ojects.ListEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NewRecipePrinter {
    private final Context context;
    private final ListEntry recipe;
    /**
     * Never null: a null argument becomes an empty list, which gives a table with only its header
     * row.
     */
    private final List<ListEntry> ingredients;

    public NewRecipePrinter(Context context, ListEntry recipe, List<ListEntry> ingredients) {
        this.context = context;
        this.recipe = recipe;
        if (ingredients == null) {
            this.ingredients = new ArrayList<>();
        } else {
            this.ingredients = ingredients;
        }
    }

    /**
     * Builds a printer for one recipe and starts printing right away.
     */
    public static void printRecipe(Context context, ListEntry recipe, List<ListEntry> ingredients) {
        new NewRecipePrinter(context, recipe, ingredients).print();
    }

    public void print() {
        // A WebView has to be created on the UI thread, so print must be called from it.
        WebView wv = new WebView(context);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView handle any navigation itself instead of
                // passing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Printing starts only here, after the HTML has finished loading, using the same
                // WebView.
                createWebPrintJob(view);
            }
        });
        // With a null base URL, the page depends only on the inlined styles and data URIs.
        wv.loadDataWithBaseURL(null, buildHtml(recipe), "text/HTML", "UTF-8", null);
    }

    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // One name serves both the adapter and the job. The default PrintAttributes leave paper
        // size and similar options to the print dialog.
        String name = context.getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter(name);

        printManager.print(
                name, printAdapter, new PrintAttributes.Builder().build());

    }

    /**
     * Reads a raw resource into a String using the platform default charset, and returns null if
     * reading fails.
     */
    private String readRawResource(int id) {
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();
            return new String(b);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Like readRawResource but returns Base64 text. The DEFAULT flag wraps the output into lines.
     */
    private String readRawResourceBase64(int id) {
        try {
            InputStream inputStream = context.getResources().openRawResource(id);
            int size = inputStream.available();
            byte[] b = new byte[size];
            inputStream.read(b);
            inputStream.close();
            return Base64.encodeToString(b, 0, size, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns an img tag with the file inlined as base64, floated right and held to 100 px high
     * and 150 px wide with object-fit cover. Returns "" when the file is null or missing.
     */
    private String getImageString(File picture) {
        if (picture != null && picture.exists()) {
            String image = "";
            try {
                int counter = 0;
                // The buffer is 100 bytes longer than the file, and only the counter bytes
                // actually read are encoded. If reading throws, image stays empty and the tag is
                // still returned.
                byte[] bytes = new byte[(int) picture.length() + 100];
                FileInputStream fis = new FileInputStream(picture);
                counter = fis.read(bytes);
                fis.close();
                image = Base64.encodeToString(bytes, 0, counter, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return "<img style=\"float: right;margin-left:20px;margin-bottom:10px;height:100px;max-width:150px;object-fit: cover;\" src=\"data:image/gif;base64," + image + "\">";
        } else {
            return "";
        }
    }

    /**
     * Page layout: optional photo, title, preparation time and optional note, then the ingredients
     * table, the cooking text, and a footer with the app logo and name. Recipe fields are
     * HTML-encoded, so their text shows as written.
     */
    private String buildHtml(ListEntry recipe) {
        StringBuilder builder = new StringBuilder();
        String css_bootstrap = readRawResource(R.raw.css_bootstrap_min);
        String css_main = readRawResource(R.raw.css_main);

        // Ends up "" when there is no usable picture file, so the check below adds nothing.
        String picture = getImageString(recipe.getAnyImage());

        builder.append("<!DOCTYPE html><html lang=\"de\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                "                    <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" +
                "                    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "                    <!-- Bootstrap -->" +
                "                    <style>" + css_bootstrap + "</style>" +
                "                    <style>" + css_main + "</style>" +
                "                </head>" +
                "                <body id=\"pdf\">" +
                "                <div class=\"container\">" +
                "                    <div class=\"row\">" +
                "                        <div class=\"col-md-12\">");

        // The photo comes before the title so its right float sits beside the title, time and
        // note. The clear:both on the ingredients heading puts the table below it.
        if (!Util.stringNullOrEmpty(picture)) {
            builder.append(picture);
        }
        builder.append("<h1>").append(TextUtils.htmlEncode(recipe.getDescription())).append("</h1>");
        builder.append(String.format("<p>%s</p>",
                context.getString(R.string.preparation_time_n_minutes, recipe.getPreparationTime())));
        if (!Util.stringNullOrEmpty(recipe.getNote())) {
            builder.append(String.format("<p>%s: %s</p>",
                    context.getString(R.string.note), TextUtils.htmlEncode(recipe.getNote())));
        }
        builder.append("</div></div><div class=\"row\"><div class=\"col-md-12\">");
        // The portion count from getPersons fills the placeholder in the heading.
        builder.append(String.format("<h4 style=\"clear:both;\">%s</h4>",
                context.getString(R.string.ingredients_for_n_portions, recipe.getPersons())));
        // add table
        builder.append(
                "<table class=\"table table-condensed table-bordered table-striped\"><thead>" +
                        String.format("<tr><td class=\"amount\"><b>%s</b></td><td><b>%s</b></td></tr>",
                                context.getString(R.string.amount), context.getString(R.string.ingredient)) +
                        "</thead><tbody>"
        );
        // Each ingredient becomes one row: the formatted amount plus unit, then the name. With
        // pattern #.##, 1.5 gives "1.5", 2.0 gives "2" and 0.333 gives "0.33". The decimal
        // separator follows the default locale. An amount of 0 or less leaves only a space and the
        // unit.
        for (ListEntry entry : ingredients) {
            String amount = "";

            if (entry.getAmount() > 0) {
                amount += new DecimalFormat("#.##").format(entry.getAmount());
            }
            builder.append(String.format("<tr><td class=\"amount\">%s&nbsp;</td><td>&nbsp;%s</td></tr>",
                    TextUtils.htmlEncode(amount + " " + entry.getAmountType()), TextUtils.htmlEncode(entry.getDescription())));
        }
        builder.append(
                "                            </tbody></table>" +
                        String.format("                            <h4>%s</h4>",
                                context.getString(R.string.cooking_description))
        );
        // The text is encoded before the newlines become <br />; the other order would escape the
        // break tags and print them as text.
        builder.append("<p style=\"font-size:small\">").append(TextUtils.htmlEncode(recipe.getCooking()).replace("\n", "<br />")).append("</p>");

        builder.append("</div></div></div>");

        // The raw app icon, inlined as a 30 by 30 data-URI image.
        String logo = "<img width=\"30\" height=\"30\" src=\"data:image/gif;base64," + readRawResourceBase64(R.raw.app_icon_raw) + "\">";

        // Footer: a thin rule across the page, with the logo floated left beside the app name and
        // print_sub_text in 12 px type.
        builder.append(
                "<div class=\"jumbotron\" style=\"margin-top:15px;background-color:transparent;\">" +
                        "    <div class=\"container\">" +
                        "       <div style=\"clear:both;float:left;width:100%;height:1px;margin-bottom:5px;border-color: #888;border-width: 0.5px;border-style: solid;\"></div>" +
                        "       <div style=\"float:left;margin-right: 10px;\">" + logo + "</div>" +
                        "       <div style=\"float:left\">" +
                        String.format(
                                "           <p style=\"font-size: 12px;margin-top:0;margin-bottom:0px;\"><b>%s</b></p>", context.getString(R.string.app_name)
                        ) +
                        String.format(
                                "           <p style=\"font-size: 12px;margin-top:0px;\">%s</p>", context.getString(R.string.print_sub_text)
                        ) +
                        "       </div>" +
                        "    </div>" +
                        "</div>"
        );

        builder.append("</body></html>");

        return builder.toString();
    }
}
