package de.aldara.simpleshoppinglist;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import de.aldara.simpleshoppinglist.util.ImageCache;
import de.aldara.simpleshoppinglist.util.MySettings;
import de.aldara.simpleshoppinglist.util.Paths;
import de.aldara.simpleshoppinglist.util.db.Database;
import stubserver.StubServer;

/**
 * Registered with surefire as a listener: before the first test it starts the replacement server
 * (stubs/server) on a free port of 127.0.0.1 and points the app at it (shoppinglist.server), unless
 * that is set already. Once for the run, because the app builds some clients once
 * (RecipeScrapeService) and Robolectric keeps them from one test class to the next. The static
 * helpers are for the tests.
 */
public class TestServer extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        if (System.getProperty("shoppinglist.server") == null)
            System.setProperty("shoppinglist.server", StubServer.start(0).baseUrl());
    }

    /** The picture of the recipe on the recipe site's page /cake.html. */
    public static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    private static final String PAGE = "<html><head><script type=\"application/ld+json\">{\"@context\":\"https://schema.org\","
            + "\"@type\":\"Recipe\",\"name\":\"Plum cake\",\"recipeYield\":\"8\",\"totalTime\":\"PT1H\",\"image\":\"/cake.jpg\","
            + "\"recipeIngredient\":[\"500 g plums\",\"200 g flour\"],\"recipeInstructions\":[{\"@type\":\"HowToStep\",\"text\":\"Bake it.\"}]}"
            + "</script></head><body>Plum cake</body></html>";

    private static HttpServer recipeSite;

    /**
     * A page of a recipe site on 127.0.0.1, started on first use: /cake.html holds a schema.org
     * Recipe (Plum cake, two ingredients) with the picture /cake.jpg; any other page holds none.
     */
    public static synchronized String page(String path) {
        if (recipeSite == null) {
            try {
                recipeSite = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            recipeSite.createContext("/", exchange -> {
                String name = exchange.getRequestURI().getPath();
                byte[] body = name.equals("/cake.html") ? PAGE.getBytes(StandardCharsets.UTF_8)
                        : name.equals("/cake.jpg") ? PICTURE : "<html><body>No recipe</body></html>".getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
            recipeSite.start();
        }
        return "http://127.0.0.1:" + recipeSite.getAddress().getPort() + path;
    }

    public static String base() {
        return System.getProperty("shoppinglist.server");
    }

    /** Runs the main looper until done holds (answers come on other threads); fails after 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clears the app's data (database, settings, pictures): another install from here on. */
    public static void newInstall(Context context) {
        context.deleteDatabase(Database.DATABASE_NAME);
        new MySettings(context).getEditor().clear().commit();
        delete(new File(Paths.PICTURE_PATH));
        ImageCache.getInstance().refresh();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
