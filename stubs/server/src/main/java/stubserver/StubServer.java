/*
 * Stands in for the maker's servers of the shopping-list app (de.aldara.simpleshoppinglist), which
 * cannot be reached here: shared lists and their sync, shared recipes, shared recipe categories, the
 * recipe scraper, debug mails. One port serves every path from its root, so the app can be pointed
 * at a single base URL such as http://127.0.0.1:8080/ for all three of its HTTP stacks:
 *
 *   form POSTs (org.json replies): share_list.php, sync.php, sync_up.php, sync_down.php,
 *     resync.php, getRecipe.php, and GET images/<token>.jpg
 *   Retrofit (Gson):  recipe-category/get.php, recipe-category/createOrUpdate.php,
 *     recipe-category/delete.php, recipes/sync.php, recipes/upload-image.php, recipeImages/<name>,
 *     ingredients/sync.php, debugMail.php, api/recipe, api/scrape, api/scrape/supportedUrls/v2
 *
 * All state lives in memory and is lost on stop.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** Largest request body accepted (pictures included). */
    private static final int MAX_BODY = 20 * 1024 * 1024;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS").withZone(ZoneOffset.UTC);
    private static final Pattern PICTURE_NAME = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._-]{0,99}");

    /**
     * What api/scrape/supportedUrls/v2 announces. The client matches whole URLs with String.matches
     * and finds links in shared text with Pattern.find, so the pattern stops at whitespace. Any
     * http(s) page may be scraped, except the app's own links (rezept/, getRecipe.php, sync.php,
     * liste/, category.php): the client checks the scrapers before its own link prefixes.
     */
    static final String SCRAPE_URL_REGEX =
            "https?://[^\\s/?#]+/(?!rezept/|getRecipe\\.php|sync\\.php|liste/|category\\.php)\\S*";

    private final HttpServer http;
    private final ExecutorService pool;
    private final RecipeScraper scraper = new RecipeScraper();
    private final Object lock = new Object();
    private long lastStampMicros;
    private int nextId = 1;

    // shared shopping lists
    private final Map<String, SharedList> listsByKey = new HashMap<>();
    // recipes shared by link
    private final Map<String, SharedRecipe> sharedRecipes = new HashMap<>();
    // shared recipe categories, their recipes, ingredients and pictures
    private final Map<String, Category> categoriesByKey = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    // ------------------------------------------------------------------------------------------
    // start / stop

    private StubServer(InetSocketAddress address) throws IOException {
        http = HttpServer.create(address, 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1:port; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        // Binds to the loopback address only, so just clients on the same machine (or an emulator
        // forwarding to it) can reach the server.
        return new StubServer(new InetSocketAddress("127.0.0.1", port));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8080/ (with the trailing slash Retrofit needs). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Argument: [port, default 8080]. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Listening on " + server.baseUrl());
    }

    // ------------------------------------------------------------------------------------------
    // data

    /** A shared shopping list: one write key (w...), one read key (r...). */
    static final class SharedList {
        int id;
        String name;
        int state = 1;
        String lastchange;
        String writeKey;
        String readKey;
        final Map<Integer, ListItem> entries = new LinkedHashMap<>();
    }

    /** An entry of a shared list; the field names are the JSON keys sync_down.php sends. */
    static final class ListItem {
        int remoteid;
        String description = "";
        String note = "";
        String link = "";
        String section = "";
        int checked;
        int state = 1;
        double amount;
        String amounttype = "";
        double price;
        int markcolor;
        String lastchange;
    }

    /** A recipe shared by link (api/recipe), read back by getRecipe.php and images/. */
    static final class SharedRecipe {
        String name = "";
        String note = "";
        String link = "";
        String cooking = "";
        int persons;
        int prepTime;
        String timerName = "Timer 1";
        int timerSeconds;
        final List<JsonObject> ingredients = new ArrayList<>();
        byte[] picture;
    }

    /** A shared recipe category; the non-transient fields are the CategoryResponse JSON. */
    static final class Category {
        String accessKey;
        int id;
        String insertTimestamp;
        String name;
        int state = 1;
        final transient Map<Integer, CatRecipe> recipes = new LinkedHashMap<>();
        final transient Map<Integer, CatIngredient> ingredients = new LinkedHashMap<>();
    }

    /** Field names are the RecipeGetResponse JSON keys. */
    static final class CatRecipe {
        int id;
        String name = "";
        String note = "";
        String link = "";
        String cooking = "";
        int persons;
        int prepTime;
        String pictureName = "";
        int color;
        int state = 1;
        String lastUpdate;
        String timer1name = "Timer 1";
        int timer1s;
        String timer2name = "Timer 2";
        int timer2s;
    }

    /** Field names are the IngredientGetResponse JSON keys. */
    static final class CatIngredient {
        int id;
        int recipeId;
        String name = "";
        String note = "";
        double amount;
        String amountType = "";
        double price;
        String section = "";
        int color;
        String pictureName = "";
        int state = 1;
        String lastUpdate;
    }

    /** Reply of one request. */
    record Reply(int status, String contentType, byte[] body) {
        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8",
                    GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            return json(200, value);
        }
    }

    /** One request, its query and (for form and multipart posts) body parameters merged. */
    record Request(String method, String path, Map<String, List<String>> params, byte[] body,
                   Headers headers) {
        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> params(String name) {
            return params.getOrDefault(name, List.of());
        }

        String contentType() {
            String type = headers.getFirst("Content-Type");
            return type == null ? "" : type;
        }
    }

    /** Thrown by handlers to answer with an error status and a plain-text message. */
    static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    // ------------------------------------------------------------------------------------------
    // HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            URI uri = exchange.getRequestURI();
            byte[] body = readBody(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> params = parseForm(uri.getRawQuery());
            // A request without a Content-Type header is read as a form post, so its body is
            // merged into the parameters after the query ones; a name given in both keeps the
            // query value first for param().
            boolean formBody = contentType == null
                    || contentType.toLowerCase().startsWith("application/x-www-form-urlencoded");
            if (formBody && body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8)).forEach(
                        (k, v) -> params.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
            } else if (!formBody && contentType.toLowerCase().startsWith("multipart/form-data")) {
                // the parts without a file name are parameters too, as a web server reads them
                for (Multipart.Part part : Multipart.parse(body, contentType)) {
                    if (part.filename() == null) params.computeIfAbsent(part.name(), x -> new ArrayList<>())
                            .add(new String(part.data(), StandardCharsets.UTF_8));
                }
            }
            Request request = new Request(exchange.getRequestMethod().toUpperCase(), uri.getRawPath(),
                    params, body, exchange.getRequestHeaders());
            reply = route(request);
        } catch (HttpError e) {
            reply = Reply.text(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "internal error: " + e);
        }
        System.err.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status());
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        if (reply.body().length == 0) {
            exchange.sendResponseHeaders(reply.status(), -1);
        } else {
            exchange.sendResponseHeaders(reply.status(), reply.body().length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
        exchange.close();
    }

    private Reply route(Request r) {
        String p = r.path();
        switch (p) {
            case "/share_list.php": return shareList(r);
            case "/sync.php": return subscribeList(r);
            case "/sync_up.php": return syncUp(r);
            case "/sync_down.php": return syncDown(r);
            case "/resync.php": return resync(r);
            case "/getRecipe.php": return getRecipe(r);
            case "/api/recipe": return shareRecipe(r);
            case "/api/scrape": return scrape(r);
            case "/api/scrape/supportedUrls/v2": return supportedUrls(r);
            case "/recipe-category/get.php": return getCategories(r);
            case "/recipe-category/createOrUpdate.php": return createOrUpdateCategory(r);
            case "/recipe-category/delete.php": return deleteCategory(r);
            case "/recipes/sync.php": return syncRecipes(r);
            case "/recipes/upload-image.php": return uploadImage(r);
            case "/ingredients/sync.php": return syncIngredients(r);
            case "/debugMail.php": return debugMail(r);
            default:
                break;
        }
        if (p.startsWith("/images/")) return sharedRecipeImage(r);
        if (p.startsWith("/recipeImages/")) return categoryPicture(r);
        throw new HttpError(404, "not found: " + p);
    }

    private static void requireMethod(Request r, String method) {
        if (!method.equals(r.method())) {
            throw new HttpError(405, "method not allowed: " + r.method());
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        // Reading one byte past the limit tells a body of exactly MAX_BODY bytes (accepted) from a
        // larger one (413) without reading the rest of an oversized upload.
        byte[] body = in.readNBytes(MAX_BODY + 1);
        if (body.length > MAX_BODY) throw new HttpError(413, "request too large");
        return body;
    }

    /** Parses a=b&c=d (form or query), keeping repeated names (accessKeys=a&accessKeys=b). */
    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return result;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Stamps are microsecond UTC strings that strictly increase: two calls within the same
     * microsecond get values one microsecond apart, so every write gets a distinct stamp and the
     * sync handlers can find changes by plain string comparison with the stamp the client sends
     * back.
     */
    private String stamp() {
        synchronized (lock) {
            Instant now = Instant.now();
            long micros = now.getEpochSecond() * 1_000_000L + now.getNano() / 1000;
            if (micros <= lastStampMicros) micros = lastStampMicros + 1;
            lastStampMicros = micros;
            return STAMP.format(Instant.ofEpochSecond(micros / 1_000_000L, (micros % 1_000_000L) * 1000));
        }
    }

    private int newId() {
        synchronized (lock) {
            return nextId++;
        }
    }

    static String randomToken(String prefix, int length) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < length; i++) sb.append(ALNUM.charAt(RANDOM.nextInt(ALNUM.length())));
        return sb.toString();
    }

    private static JsonElement parseJson(String text, String what) {
        try {
            return JsonParser.parseString(text == null ? "" : text);
        } catch (RuntimeException e) {
            throw new HttpError(400, "malformed JSON in " + what);
        }
    }

    private static JsonObject jsonBody(Request r) {
        JsonElement e = parseJson(new String(r.body(), StandardCharsets.UTF_8), "body");
        if (!e.isJsonObject()) throw new HttpError(400, "JSON object expected");
        return e.getAsJsonObject();
    }

    private static JsonArray arrayOrEmpty(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The key's value as text; JSON null counts as missing. */
    static String str(JsonObject o, String fallback, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : fallback;
    }

    static double num(JsonObject o, double fallback, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return fallback;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            return Double.parseDouble(p.getAsString().trim().replace(',', '.'));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    static int integer(JsonObject o, int fallback, String key) {
        double d = num(o, Double.NaN, key);
        return Double.isNaN(d) ? fallback : (int) Math.round(d);
    }

    // ------------------------------------------------------------------------------------------
    // shared shopping lists: share_list.php, sync.php, sync_up.php, sync_down.php, resync.php

    private SharedList listForKey(String key) {
        if (key == null || key.isEmpty()) throw new HttpError(400, "key missing");
        SharedList list = listsByKey.get(key);
        if (list == null) throw new HttpError(404, "unknown key");
        return list;
    }

    /** Creates a list and answers its keys: {"write":"w...","read":"r..."}. */
    private Reply shareList(Request r) {
        String name = r.param("name");
        SharedList list = new SharedList();
        list.id = newId();
        list.name = name == null ? "" : name;
        list.lastchange = stamp();
        synchronized (lock) {
            // Read and write keys share listsByKey, so a new key is redrawn until it collides with
            // neither kind; listForKey then accepts both, and only syncUp tells them apart.
            do list.writeKey = randomToken("w", 20); while (listsByKey.containsKey(list.writeKey));
            do list.readKey = randomToken("r", 20); while (listsByKey.containsKey(list.readKey));
            listsByKey.put(list.writeKey, list);
            listsByKey.put(list.readKey, list);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", list.id);
        o.addProperty("write", list.writeKey);
        o.addProperty("read", list.readKey);
        return Reply.json(o);
    }

    /** Subscribe: the list behind the key, with the key echoed so a read key stays read-only. */
    private Reply subscribeList(Request r) {
        String key = r.param("key");
        synchronized (lock) {
            SharedList list = listForKey(key);
            JsonObject o = new JsonObject();
            o.addProperty("id", list.id);
            o.addProperty("state", list.state);
            o.addProperty("lastchange", list.lastchange);
            o.addProperty("name", list.name);
            o.addProperty("key", key);
            return Reply.json(o);
        }
    }

    private static JsonArray valuesArray(Request r) {
        String values = r.param("values");
        if (values == null || values.isBlank()) return new JsonArray();
        JsonElement e = parseJson(values, "values");
        if (!e.isJsonArray()) throw new HttpError(400, "values must be a JSON array");
        return e.getAsJsonArray();
    }

    /** Stores the posted entries (update by remoteid, else insert) with fresh stamps. */
    private Reply syncUp(Request r) {
        String key = r.param("key");
        JsonArray values = valuesArray(r);
        JsonArray reply = new JsonArray();
        synchronized (lock) {
            SharedList list = listForKey(key);
            if (!key.equals(list.writeKey)) throw new HttpError(403, "not a write key");
            for (JsonElement e : values) {
                if (!e.isJsonObject()) continue;
                JsonObject in = e.getAsJsonObject();
                ListItem item = list.entries.get(integer(in, 0, "remoteid"));
                if (item == null) {
                    item = new ListItem();
                    item.remoteid = newId();
                    list.entries.put(item.remoteid, item);
                }
                item.description = str(in, item.description, "description");
                item.note = str(in, item.note, "note");
                item.link = str(in, item.link, "link");
                item.section = str(in, item.section, "section");
                item.checked = integer(in, item.checked, "checked") == 1 ? 1 : 0;
                item.state = integer(in, item.state, "state");
                item.amount = num(in, item.amount, "amount");
                item.amounttype = str(in, item.amounttype, "amounttype");
                item.price = num(in, item.price, "price");
                item.markcolor = integer(in, item.markcolor, "markcolor");
                item.lastchange = stamp();
                list.lastchange = item.lastchange;

                JsonObject out = new JsonObject();
                out.addProperty("id", integer(in, 0, "id"));
                out.addProperty("remoteid", item.remoteid);
                out.addProperty("lastchange", item.lastchange);
                reply.add(out);
            }
        }
        return Reply.json(reply);
    }

    /**
     * Answers every entry whose stamp differs from the client's, plus every active entry the
     * client does not have yet.
     */
    private Reply syncDown(Request r) {
        String key = r.param("key");
        Map<Integer, String> known = new HashMap<>();
        for (JsonElement e : valuesArray(r)) {
            if (!e.isJsonObject()) continue;
            int remoteId = integer(e.getAsJsonObject(), 0, "remoteid");
            if (remoteId > 0) known.put(remoteId, str(e.getAsJsonObject(), "", "lastchange"));
        }
        List<ListItem> reply = new ArrayList<>();
        synchronized (lock) {
            SharedList list = listForKey(key);
            for (ListItem item : list.entries.values()) {
                String clientStamp = known.get(item.remoteid);
                // An entry the client does not know is sent only while active (state 1), but one
                // it knows with a different stamp is sent whatever its state, so a deletion
                // reaches devices that hold the entry and never reaches new ones.
                if (clientStamp == null ? item.state == 1 : !clientStamp.equals(item.lastchange)) {
                    reply.add(item);
                }
            }
            return Reply.json(reply);
        }
    }

    /** Gives every entry of the list a new stamp, so the next sync_down.php sends all of them. */
    private Reply resync(Request r) {
        synchronized (lock) {
            SharedList list = listForKey(r.param("key"));
            for (ListItem item : list.entries.values()) item.lastchange = stamp();
            list.lastchange = stamp();
        }
        return Reply.text(200, "ok");
    }

    // ------------------------------------------------------------------------------------------
    // recipes shared by link: api/recipe, getRecipe.php, images/<token>.jpg

    /** Multipart: part "recipeStr" (recipe JSON) and an optional part "file" (picture). */
    private Reply shareRecipe(Request r) {
        requireMethod(r, "POST");
        List<Multipart.Part> parts = Multipart.parse(r.body(), r.contentType());
        Multipart.Part json = null;
        Multipart.Part file = null;
        for (Multipart.Part part : parts) {
            if ("recipeStr".equals(part.name())) json = part;
            else if ("file".equals(part.name()) || part.filename() != null) file = part;
        }
        if (json == null) {
            for (Multipart.Part part : parts) if (part.filename() == null && json == null) json = part;
        }
        if (json == null) throw new HttpError(400, "part recipeStr missing");
        JsonElement e = parseJson(new String(json.data(), StandardCharsets.UTF_8), "recipeStr");
        if (!e.isJsonObject()) throw new HttpError(400, "recipeStr must be a JSON object");
        JsonObject in = e.getAsJsonObject();

        SharedRecipe recipe = new SharedRecipe();
        recipe.name = str(in, "", "name");
        recipe.note = str(in, "", "note");
        recipe.link = str(in, "", "url");
        recipe.cooking = str(in, "", "cooking");
        recipe.persons = integer(in, 0, "servings");
        recipe.prepTime = integer(in, 0, "preparationTime");
        recipe.timerName = str(in, "Timer 1", "timerName");
        recipe.timerSeconds = integer(in, 0, "timerSeconds");
        for (JsonElement ie : arrayOrEmpty(in, "ingredients")) {
            if (!ie.isJsonObject()) continue;
            JsonObject ing = ie.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("description", str(ing, "", "name"));
            out.addProperty("amount", num(ing, 0, "amount"));
            out.addProperty("amounttype", str(ing, "", "unit"));
            out.addProperty("note", str(ing, "", "note"));
            out.addProperty("link", str(ing, "", "url"));
            recipe.ingredients.add(out);
        }
        if (file != null && file.data().length > 0) recipe.picture = file.data();

        String token;
        synchronized (lock) {
            do token = randomToken("", 16); while (sharedRecipes.containsKey(token));
            sharedRecipes.put(token, recipe);
        }
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", token);
        return Reply.json(o);
    }

    /** [recipe, ingredient...] for a known token, else the body 302 ("no recipe found"). */
    private Reply getRecipe(Request r) {
        String token = r.param("recipe");
        SharedRecipe recipe;
        synchronized (lock) {
            recipe = token == null ? null : sharedRecipes.get(token);
        }
        if (recipe == null) return Reply.text(200, "302");
        JsonArray array = new JsonArray();
        JsonObject head = new JsonObject();
        head.addProperty("name", recipe.name);
        head.addProperty("note", recipe.note);
        head.addProperty("link", recipe.link);
        head.addProperty("cooking", recipe.cooking);
        head.addProperty("persons", recipe.persons);
        head.addProperty("prep_time", recipe.prepTime);
        head.addProperty("timer1n", recipe.timerName);
        head.addProperty("timer1s", recipe.timerSeconds);
        head.addProperty("timer2n", "Timer 2");
        head.addProperty("timer2s", 0);
        head.addProperty("markcolor", 0);
        array.add(head);
        recipe.ingredients.forEach(array::add);
        return Reply.json(array);
    }

    /** images/<token>.jpg: the picture shared with the recipe, 404 when there is none. */
    private Reply sharedRecipeImage(Request r) {
        String name = decode(r.path().substring("/images/".length()));
        if (!name.endsWith(".jpg")) throw new HttpError(404, "not found");
        String token = name.substring(0, name.length() - 4);
        synchronized (lock) {
            SharedRecipe recipe = sharedRecipes.get(token);
            if (recipe == null || recipe.picture == null) throw new HttpError(404, "no picture");
            return new Reply(200, "image/jpeg", recipe.picture);
        }
    }

    // ------------------------------------------------------------------------------------------
    // recipe scraper: api/scrape, api/scrape/supportedUrls/v2

    private Reply supportedUrls(Request r) {
        requireMethod(r, "GET");
        Map<String, String> scraper = new LinkedHashMap<>();
        scraper.put("name", "Web pages with a schema.org recipe");
        scraper.put("urlRegex", SCRAPE_URL_REGEX);
        return Reply.json(List.of(scraper));
    }

    private Reply scrape(Request r) {
        requireMethod(r, "GET");
        String url = r.param("url");
        if (url == null || !url.trim().matches("(?i)https?://\\S+")) {
            throw new HttpError(400, "url must be an http(s) URL");
        }
        try {
            return Reply.json(scraper.scrape(url.trim()));
        } catch (RecipeScraper.NoRecipeException e) {
            return Reply.text(422, e.getMessage());
        } catch (RecipeScraper.FetchException e) {
            return Reply.text(502, e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // shared recipe categories

    private Category categoryForKey(String key, boolean activeOnly) {
        if (key == null || key.isEmpty()) throw new HttpError(400, "accessKey missing");
        Category category = categoriesByKey.get(key);
        if (category == null) throw new HttpError(404, "unknown accessKey");
        if (activeOnly && category.state != 1) throw new HttpError(410, "category deleted");
        return category;
    }

    /** {"categories":[...]} for the known keys among accessKeys (repeated parameter). */
    private Reply getCategories(Request r) {
        requireMethod(r, "GET");
        Set<String> keys = new LinkedHashSet<>(r.params("accessKeys"));
        List<Category> found = new ArrayList<>();
        synchronized (lock) {
            for (String key : keys) {
                // Deleted categories (state 0) are still returned here, so devices learn of the
                // deletion, while the sync and upload handlers answer 410 for them through
                // categoryForKey.
                Category c = categoriesByKey.get(key);
                if (c != null) found.add(c);
            }
            return Reply.json(Map.of("categories", found));
        }
    }

    /** Without accessKey: a new category; with it: renames that one. Answers the category. */
    private Reply createOrUpdateCategory(Request r) {
        requireMethod(r, "POST");
        JsonObject in = jsonBody(r);
        String name = str(in, "", "name");
        String key = r.param("accessKey");
        synchronized (lock) {
            Category category;
            if (key == null || key.isEmpty()) {
                category = new Category();
                category.id = newId();
                do category.accessKey = randomToken("", 24); while (categoriesByKey.containsKey(category.accessKey));
                categoriesByKey.put(category.accessKey, category);
            } else {
                category = categoryForKey(key, true);
            }
            category.name = name;
            category.insertTimestamp = stamp();
            return Reply.json(category);
        }
    }

    /** Marks the category deleted (state 0); other devices then ignore it. */
    private Reply deleteCategory(Request r) {
        requireMethod(r, "DELETE");
        synchronized (lock) {
            Category category = categoryForKey(r.param("accessKey"), false);
            category.state = 0;
            category.insertTimestamp = stamp();
        }
        return new Reply(204, "text/plain", new byte[0]);
    }

    /** Upserts the posted recipes, then answers what the client lacks or has in an older version. */
    private Reply syncRecipes(Request r) {
        requireMethod(r, "POST");
        JsonObject in = jsonBody(r);
        List<Map<String, Object>> posted = new ArrayList<>();
        List<CatRecipe> changed = new ArrayList<>();
        synchronized (lock) {
            Category category = categoryForKey(r.param("accessKey"), true);
            Set<Integer> postedIds = new HashSet<>();
            for (JsonElement e : arrayOrEmpty(in, "post")) {
                if (!e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                CatRecipe recipe = category.recipes.get(integer(p, 0, "serverId"));
                if (recipe == null) {
                    recipe = new CatRecipe();
                    recipe.id = newId();
                    category.recipes.put(recipe.id, recipe);
                }
                recipe.name = str(p, recipe.name, "name");
                recipe.note = str(p, recipe.note, "note");
                recipe.link = str(p, recipe.link, "link");
                recipe.cooking = str(p, recipe.cooking, "cooking");
                recipe.persons = integer(p, recipe.persons, "persons");
                recipe.prepTime = integer(p, recipe.prepTime, "prepTime");
                recipe.pictureName = str(p, recipe.pictureName, "pictureName");
                recipe.color = integer(p, recipe.color, "color");
                recipe.state = integer(p, recipe.state, "state");
                recipe.timer1name = str(p, recipe.timer1name, "timer1name");
                recipe.timer1s = integer(p, recipe.timer1s, "timer1s");
                recipe.timer2name = str(p, recipe.timer2name, "timer2name");
                recipe.timer2s = integer(p, recipe.timer2s, "timer2s");
                recipe.lastUpdate = stamp();
                postedIds.add(recipe.id);

                Map<String, Object> out = new LinkedHashMap<>();
                out.put("appId", integer(p, 0, "appId"));
                out.put("serverId", recipe.id);
                out.put("lastUpdate", recipe.lastUpdate);
                posted.add(out);
            }
            Map<Integer, String> known = knownStamps(arrayOrEmpty(in, "get"));
            for (CatRecipe recipe : category.recipes.values()) {
                if (postedIds.contains(recipe.id)) continue;
                String clientStamp = known.get(recipe.id);
                // Recipes posted in this same call are skipped because their new stamps already go
                // back in "post"; the rest follow the same rule as list entries in syncDown.
                if (clientStamp == null ? recipe.state == 1 : !clientStamp.equals(recipe.lastUpdate)) {
                    changed.add(recipe);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("get", changed);
            reply.put("post", posted);
            return Reply.json(reply);
        }
    }

    /** Upserts the posted ingredients under recipes of this category, then answers the changes. */
    private Reply syncIngredients(Request r) {
        requireMethod(r, "POST");
        JsonObject in = jsonBody(r);
        List<Map<String, Object>> posted = new ArrayList<>();
        List<CatIngredient> changed = new ArrayList<>();
        synchronized (lock) {
            Category category = categoryForKey(r.param("accessKey"), true);
            Set<Integer> postedIds = new HashSet<>();
            for (JsonElement e : arrayOrEmpty(in, "post")) {
                if (!e.isJsonObject()) continue;
                JsonObject p = e.getAsJsonObject();
                int recipeId = integer(p, 0, "recipeServerId");
                // An ingredient naming a recipe outside this category gets no entry in "post", so
                // the client receives no serverId for it.
                if (!category.recipes.containsKey(recipeId)) continue; // not ours: stays unsynced
                CatIngredient ing = category.ingredients.get(integer(p, 0, "serverId"));
                if (ing == null) {
                    ing = new CatIngredient();
                    ing.id = newId();
                    category.ingredients.put(ing.id, ing);
                }
                ing.recipeId = recipeId;
                ing.name = str(p, ing.name, "name");
                ing.note = str(p, ing.note, "note");
                ing.amount = num(p, ing.amount, "amount");
                ing.amountType = str(p, ing.amountType, "amountType");
                ing.price = num(p, ing.price, "price");
                ing.section = str(p, ing.section, "section");
                ing.color = integer(p, ing.color, "color");
                ing.pictureName = str(p, ing.pictureName, "pictureName");
                ing.state = integer(p, ing.state, "state");
                ing.lastUpdate = stamp();
                postedIds.add(ing.id);

                Map<String, Object> out = new LinkedHashMap<>();
                out.put("appId", integer(p, 0, "appId"));
                out.put("serverId", ing.id);
                out.put("lastUpdate", ing.lastUpdate);
                posted.add(out);
            }
            Map<Integer, String> known = knownStamps(arrayOrEmpty(in, "get"));
            for (CatIngredient ing : category.ingredients.values()) {
                if (postedIds.contains(ing.id)) continue;
                CatRecipe recipe = category.recipes.get(ing.recipeId);
                String clientStamp = known.get(ing.id);
                // A new ingredient is sent only when it and its recipe are both active, so
                // ingredients of a deleted recipe do not reach devices that never had them.
                boolean send = clientStamp == null
                        ? ing.state == 1 && recipe != null && recipe.state == 1
                        : !clientStamp.equals(ing.lastUpdate);
                if (send) changed.add(ing);
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("get", changed);
            reply.put("post", posted);
            return Reply.json(reply);
        }
    }

    private static Map<Integer, String> knownStamps(JsonArray get) {
        Map<Integer, String> known = new HashMap<>();
        for (JsonElement e : get) {
            if (!e.isJsonObject()) continue;
            int id = integer(e.getAsJsonObject(), 0, "serverId");
            if (id > 0) known.put(id, str(e.getAsJsonObject(), "", "lastUpdate"));
        }
        return known;
    }

    /** Multipart part "file": stored under a new random name, answered as {"pictureName":...}. */
    private Reply uploadImage(Request r) {
        requireMethod(r, "POST");
        synchronized (lock) {
            categoryForKey(r.param("accessKey"), true);
        }
        Multipart.Part file = null;
        for (Multipart.Part part : Multipart.parse(r.body(), r.contentType())) {
            if ("file".equals(part.name()) || (file == null && part.filename() != null)) file = part;
        }
        if (file == null || file.data().length == 0) throw new HttpError(400, "part file missing");
        String extension = ".jpg";
        Matcher m = Pattern.compile("\\.(jpe?g|png|gif|webp)$", Pattern.CASE_INSENSITIVE)
                .matcher(file.filename() == null ? "" : file.filename());
        if (m.find()) extension = "." + m.group(1).toLowerCase();
        String name;
        synchronized (lock) {
            do name = randomToken("", 24).toLowerCase() + extension; while (pictures.containsKey(name));
            pictures.put(name, file.data());
        }
        return Reply.json(Map.of("pictureName", name));
    }

    /** recipeImages/<pictureName>: the uploaded bytes, 404 for unknown or unsafe names. */
    private Reply categoryPicture(Request r) {
        requireMethod(r, "GET");
        String name = decode(r.path().substring("/recipeImages/".length()));
        if (!PICTURE_NAME.matcher(name).matches() || name.contains("..")) throw new HttpError(404, "not found");
        synchronized (lock) {
            byte[] data = pictures.get(name);
            if (data == null) throw new HttpError(404, "not found");
            return new Reply(200, "image/jpeg", data);
        }
    }

    // ------------------------------------------------------------------------------------------
    // debug mail

    /** {"message":...,"stackTrace":...}: logged to stderr; answers "ok". */
    private Reply debugMail(Request r) {
        requireMethod(r, "POST");
        JsonObject mail = jsonBody(r);
        System.err.println("debug mail: " + str(mail, "", "message"));
        String trace = str(mail, "", "stackTrace");
        if (!trace.isEmpty()) System.err.println(trace);
        // Gson writes the string as a JSON string, so the body is "ok" with the quotes, not bare
        // text.
        return Reply.json("ok");
    }
}
