package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the maker's recipe-scrape service (api/scrape): it reads a recipe page and returns
 * the recipe, here the schema.org Recipe in the page's JSON-LD blocks as the client's
 * ScrapedRecipeDto.
 */
final class RecipeScraper {

    /** The page has no schema.org Recipe. */
    static final class NoRecipeException extends Exception {
        NoRecipeException(String message) {
            super(message);
        }
    }

    /** The page could not be fetched. */
    static final class FetchException extends Exception {
        FetchException(String message) {
            super(message);
        }
    }

    /** Reply of api/scrape; field names are the JSON keys the client reads. */
    static final class ScrapedRecipe {
        String name = "";
        String url = "";
        String note = "";
        String cooking = "";
        int servings;
        int preparationTime;
        String imageUrl = "";
        List<Ingredient> ingredients = new ArrayList<>();
    }

    static final class Ingredient {
        String name = "";
        double amount;
        String amountType = "";
        String note = "";
    }

    private static final Pattern LD_JSON = Pattern.compile(
            "<script\\b[^>]*\\btype\\s*=\\s*[\"']?application/ld\\+json[\"']?[^>]*>(.*?)</script\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META_CHARSET = Pattern.compile(
            "<meta[^>]+charset\\s*=\\s*[\"']?([A-Za-z0-9_-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Reads only days, hours, minutes and seconds, while ISO 8601 durations may also carry years,
     * months or weeks; "P1W" or "P0Y0M0DT45M" therefore fail matches() in minutes() and count as
     * 0, whereas "PT1H30M" gives 60 + 30 = 90.
     */
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+(?:\\.\\d+)?)D)?(?:T(?:(\\d+(?:\\.\\d+)?)H)?(?:(\\d+(?:\\.\\d+)?)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?",
            Pattern.CASE_INSENSITIVE);

    /** Vulgar fraction characters and their values. */
    private static final String FRACTIONS = "\u00BD\u2153\u2154\u00BC\u00BE\u2155\u2156\u2157\u2158\u2159\u215A\u215B\u215C\u215D\u215E";
    private static final double[] FRACTION_VALUES =
            {1 / 2.0, 1 / 3.0, 2 / 3.0, 1 / 4.0, 3 / 4.0, 1 / 5.0, 2 / 5.0, 3 / 5.0, 4 / 5.0, 1 / 6.0, 5 / 6.0, 1 / 8.0, 3 / 8.0, 5 / 8.0, 7 / 8.0};
    private static final String ONE_NUMBER =
            "(?:\\d+\\s+\\d+/\\d+|\\d+/\\d+|\\d+(?:[.,]\\d+)?\\s*[" + FRACTIONS + "]?|[" + FRACTIONS + "])";
    private static final Pattern AMOUNT = Pattern.compile(
            "^(" + ONE_NUMBER + ")(?:\\s*(?:-|\u2013|\u2014|bis|to|or|oder)\\s*" + ONE_NUMBER + ")?\\s*",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern UNIT = Pattern.compile("^([\\p{L}]+\\.?)(?=[\\s,(]|$)\\s*");
    private static final Set<String> UNITS = Set.of(
            "g", "gr", "gramm", "kg", "mg", "ml", "cl", "dl", "l", "liter", "el", "tl", "essl\u00f6ffel",
            "teel\u00f6ffel", "prise", "prisen", "pck", "p\u00e4ckchen", "pkg", "packung", "packungen", "st\u00fcck",
            "stk", "dose", "dosen", "bund", "becher", "tasse", "tassen", "zehe", "zehen", "scheibe", "scheiben",
            "msp", "messerspitze", "glas", "gl\u00e4ser", "flasche", "handvoll", "cup", "cups", "tbsp", "tbs",
            "tsp", "tablespoon", "tablespoons", "teaspoon", "teaspoons", "oz", "ounce", "ounces", "lb", "lbs",
            "pound", "pounds", "pinch", "pinches", "clove", "cloves", "can", "cans", "slice", "slices", "stick",
            "sticks", "pint", "pints", "quart", "quarts", "dash", "package", "packages", "bunch", "handful",
            "sprig", "sprigs");
    /**
     * Holds only these named entities, far fewer than HTML defines; unescape() leaves any other
     * name, for example "&ccedil;", in the text unchanged, while numeric forms such as "&#233;" or
     * "&#xE9;" are always decoded.
     */
    private static final Map<String, String> ENTITIES = Map.ofEntries(
            Map.entry("amp", "&"), Map.entry("lt", "<"), Map.entry("gt", ">"), Map.entry("quot", "\""),
            Map.entry("apos", "'"), Map.entry("nbsp", " "), Map.entry("auml", "\u00e4"), Map.entry("ouml", "\u00f6"),
            Map.entry("uuml", "\u00fc"), Map.entry("Auml", "\u00c4"), Map.entry("Ouml", "\u00d6"),
            Map.entry("Uuml", "\u00dc"), Map.entry("szlig", "\u00df"), Map.entry("eacute", "\u00e9"),
            Map.entry("egrave", "\u00e8"), Map.entry("agrave", "\u00e0"), Map.entry("frac12", "\u00bd"),
            Map.entry("frac14", "\u00bc"), Map.entry("frac34", "\u00be"), Map.entry("deg", "\u00b0"),
            Map.entry("hellip", "\u2026"), Map.entry("ndash", "\u2013"), Map.entry("mdash", "\u2014"),
            Map.entry("lsquo", "\u2018"), Map.entry("rsquo", "\u2019"), Map.entry("ldquo", "\u201c"),
            Map.entry("rdquo", "\u201d"), Map.entry("bdquo", "\u201e"));
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[A-Za-z][A-Za-z0-9]*);");

    private final HttpClient client = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(4))
            .build();

    /** Fetches the page (the client gives up after about 10 s) and reads its recipe. */
    ScrapedRecipe scrape(String url) throws FetchException, NoRecipeException {
        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            throw new FetchException("bad url: " + url);
        }
        HttpResponse<byte[]> response;
        try {
            HttpRequest request = HttpRequest.newBuilder(uri)
                    .timeout(Duration.ofSeconds(8))
                    .header("User-Agent", "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) Mobile")
                    .header("Accept", "text/html,application/xhtml+xml,*/*;q=0.8")
                    .GET().build();
            response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new FetchException("interrupted");
        } catch (Exception e) {
            throw new FetchException("could not fetch " + url + ": " + e);
        }
        if (response.statusCode() / 100 != 2) {
            throw new FetchException("page answered HTTP " + response.statusCode());
        }
        String html = decodePage(response.body(), response.headers().firstValue("Content-Type").orElse(""));
        return parse(html, response.uri(), url);
    }

    static String decodePage(byte[] body, String contentType) {
        Charset charset = null;
        Matcher m = Pattern.compile("charset=\"?([A-Za-z0-9_-]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (m.find()) charset = charset(m.group(1));
        if (charset == null) {
            String head = new String(body, 0, Math.min(body.length, 4096), StandardCharsets.ISO_8859_1);
            m = META_CHARSET.matcher(head);
            if (m.find()) charset = charset(m.group(1));
        }
        // Without a charset in the Content-Type header or in a meta tag within the first 4096
        // bytes, the page is decoded as UTF-8.
        return new String(body, charset == null ? StandardCharsets.UTF_8 : charset);
    }

    private static Charset charset(String name) {
        try {
            return Charset.forName(name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reads the first schema.org Recipe of the page's JSON-LD blocks. */
    static ScrapedRecipe parse(String html, URI pageUri, String requestedUrl) throws NoRecipeException {
        List<JsonObject> recipes = new ArrayList<>();
        Map<String, JsonObject> byId = new HashMap<>();
        Matcher m = LD_JSON.matcher(html);
        while (m.find()) {
            JsonElement json = parseLenient(m.group(1));
            if (json != null) collect(json, recipes, byId, 0);
        }
        if (recipes.isEmpty()) throw new NoRecipeException("no schema.org Recipe found on the page");
        // Only the first Recipe found is used; later blocks or @graph entries with more Recipes
        // are ignored, though their @id objects still feed byId for instruction and image lookups.
        JsonObject r = recipes.get(0);

        ScrapedRecipe out = new ScrapedRecipe();
        out.url = requestedUrl;
        out.name = text(r.get("name"));
        if (out.name.isEmpty()) out.name = text(r.get("headline"));
        out.note = text(r.get("description"));
        List<String> steps = new ArrayList<>();
        instructions(r.get("recipeInstructions"), steps, byId, 0);
        out.cooking = String.join("\n", steps);
        int servings = firstInteger(r.get("recipeYield"));
        if (servings > 0) out.servings = servings;
        int minutes = minutes(r.get("totalTime"));
        if (minutes <= 0) minutes = minutes(r.get("prepTime")) + minutes(r.get("cookTime"));
        out.preparationTime = Math.max(minutes, 0);
        out.imageUrl = image(r.get("image"), pageUri, byId, 0);
        // recipeIngredient wins when present, even if it is empty or null, so a page with both
        // keys never falls back to ingredients.
        JsonElement ingredients = r.has("recipeIngredient") ? r.get("recipeIngredient") : r.get("ingredients");
        for (String line : strings(ingredients)) {
            Ingredient ingredient = ingredient(line);
            if (!ingredient.name.isEmpty()) out.ingredients.add(ingredient);
        }
        return out;
    }

    private static JsonElement parseLenient(String block) {
        String json = block.trim();
        if (json.startsWith("<!--")) json = json.substring(4);
        if (json.endsWith("-->")) json = json.substring(0, json.length() - 3);
        json = json.replace("<![CDATA[", "").replace("]]>", "").trim();
        try {
            return JsonParser.parseString(json);
        } catch (RuntimeException e) {
            try {
                // raw line breaks inside strings are a common mistake
                return JsonParser.parseString(json.replaceAll("[\\r\\n\\t]+", " "));
            } catch (RuntimeException e2) {
                return null;
            }
        }
    }

    /** Finds Recipe objects in arrays, @graph and mainEntity, and indexes every @id. */
    private static void collect(JsonElement e, List<JsonObject> recipes, Map<String, JsonObject> byId, int depth) {
        if (e == null || depth > 12) return;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) collect(item, recipes, byId, depth + 1);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("@id") && o.get("@id").isJsonPrimitive() && o.size() > 1) {
                byId.putIfAbsent(o.get("@id").getAsString(), o);
            }
            if (isRecipe(o)) recipes.add(o);
            collect(o.get("@graph"), recipes, byId, depth + 1);
            collect(o.get("mainEntity"), recipes, byId, depth + 1);
            collect(o.get("mainEntityOfPage"), recipes, byId, depth + 1);
        }
    }

    private static boolean isRecipe(JsonObject o) {
        for (String type : strings(o.get("@type"))) {
            String t = type.trim();
            if (t.equalsIgnoreCase("Recipe") || t.endsWith("/Recipe") || t.endsWith(":Recipe")) return true;
        }
        return false;
    }

    /** All string values of a string or an array of strings. */
    private static List<String> strings(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            out.add(e.getAsString());
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonPrimitive()) out.add(item.getAsString());
                else if (item.isJsonObject()) out.add(text(item.getAsJsonObject().get("text")));
            }
        }
        return out;
    }

    /** Plain text of a JSON value: entities decoded, tags removed, whitespace collapsed. */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonArray()) {
            return e.getAsJsonArray().isEmpty() ? "" : text(e.getAsJsonArray().get(0));
        }
        if (!e.isJsonPrimitive()) return "";
        return clean(e.getAsString()).replaceAll("\\s+", " ").trim();
    }

    /** Entities decoded and tags removed; line-breaking tags become line breaks. */
    static String clean(String s) {
        String t = unescape(s);
        t = t.replaceAll("(?i)<br\\s*/?>|</p\\s*>|</li\\s*>|</h\\d\\s*>", "\n");
        t = t.replaceAll("<[^>]*>", "");
        return unescape(t).replace('\u00a0', ' ');
    }

    static String unescape(String s) {
        if (s.indexOf('&') < 0) return s;
        Matcher m = ENTITY.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            String replacement;
            try {
                if (name.startsWith("#x") || name.startsWith("#X")) {
                    replacement = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                } else if (name.startsWith("#")) {
                    replacement = new String(Character.toChars(Integer.parseInt(name.substring(1))));
                } else {
                    replacement = ENTITIES.getOrDefault(name, m.group());
                }
            } catch (IllegalArgumentException e) {
                replacement = m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** recipeInstructions: text, HowToStep, HowToSection or arrays of them, one line per step. */
    private static void instructions(JsonElement e, List<String> lines, Map<String, JsonObject> byId, int depth) {
        if (e == null || e.isJsonNull() || depth > 8) return;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) instructions(item, lines, byId, depth + 1);
        } else if (e.isJsonPrimitive()) {
            for (String line : clean(e.getAsString()).split("\n")) {
                String l = line.replaceAll("\\s+", " ").trim();
                if (!l.isEmpty()) lines.add(l);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.size() == 1 && o.has("@id") && byId.containsKey(o.get("@id").getAsString())) {
                o = byId.get(o.get("@id").getAsString());
            }
            if (o.has("itemListElement")) {
                String name = text(o.get("name"));
                if (!name.isEmpty()) lines.add(name + ":");
                instructions(o.get("itemListElement"), lines, byId, depth + 1);
            } else if (o.has("text")) {
                instructions(o.get("text"), lines, byId, depth + 1);
            } else if (o.has("name")) {
                instructions(o.get("name"), lines, byId, depth + 1);
            }
        }
    }

    /** First whole number in a recipeYield value (number, text or array); 0 when there is none. */
    private static int firstInteger(JsonElement e) {
        if (e == null || e.isJsonNull()) return 0;
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                int n = firstInteger(item);
                if (n > 0) return n;
            }
            return 0;
        }
        if (!e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isNumber()) return (int) Math.round(p.getAsDouble());
        Matcher m = Pattern.compile("\\d+").matcher(p.getAsString());
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }

    /** Minutes of an ISO-8601 duration such as PT1H30M; 0 when absent or unreadable. */
    static int minutes(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return 0;
        Matcher m = DURATION.matcher(e.getAsString().trim());
        if (!m.matches()) return 0;
        double minutes = part(m.group(1)) * 1440 + part(m.group(2)) * 60 + part(m.group(3)) + part(m.group(4)) / 60;
        return (int) Math.round(minutes);
    }

    private static double part(String s) {
        return s == null ? 0 : Double.parseDouble(s);
    }

    /** First usable absolute image URL: text, ImageObject (url/contentUrl), @id reference or array. */
    private static String image(JsonElement e, URI base, Map<String, JsonObject> byId, int depth) {
        if (e == null || e.isJsonNull() || depth > 5) return "";
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                String url = image(item, base, byId, depth + 1);
                if (!url.isEmpty()) return url;
            }
            return "";
        }
        if (e.isJsonPrimitive()) {
            String s = unescape(e.getAsString().trim());
            if (s.isEmpty()) return "";
            try {
                URI resolved = base.resolve(s.replace(" ", "%20"));
                String scheme = resolved.getScheme() == null ? "" : resolved.getScheme().toLowerCase(Locale.ROOT);
                return scheme.equals("http") || scheme.equals("https") ? resolved.toString() : "";
            } catch (IllegalArgumentException ex) {
                return "";
            }
        }
        JsonObject o = e.getAsJsonObject();
        if (o.has("url")) return image(o.get("url"), base, byId, depth + 1);
        if (o.has("contentUrl")) return image(o.get("contentUrl"), base, byId, depth + 1);
        if (o.has("@id") && o.get("@id").isJsonPrimitive()) {
            JsonObject target = byId.get(o.get("@id").getAsString());
            if (target != null && target != o) return image(target, base, byId, depth + 1);
        }
        return "";
    }

    /** Splits "200 g Mehl (Type 405), gesiebt" into amount 200, unit g, name Mehl, note. */
    static Ingredient ingredient(String line) {
        Ingredient out = new Ingredient();
        String s = clean(line).replaceAll("\\s+", " ").trim();
        Matcher m = AMOUNT.matcher(s);
        // A range keeps only its first number: "2-3 Eier" gives amount 2, and since "Eier" is not
        // in UNITS the name stays "Eier" with an empty amountType.
        if (m.find() && m.end() > 0) {
            out.amount = amountValue(m.group(1));
            s = s.substring(m.end());
            Matcher u = UNIT.matcher(s);
            if (u.find()) {
                String unit = u.group(1);
                String key = unit.toLowerCase(Locale.ROOT);
                if (key.endsWith(".")) key = key.substring(0, key.length() - 1);
                if (UNITS.contains(key)) {
                    out.amountType = unit;
                    s = s.substring(u.end());
                    if (s.toLowerCase(Locale.ROOT).startsWith("of ")) s = s.substring(3);
                }
            }
        }
        List<String> notes = new ArrayList<>();
        Matcher p = Pattern.compile("\\(([^)]*)\\)").matcher(s);
        StringBuilder rest = new StringBuilder();
        while (p.find()) {
            if (!p.group(1).isBlank()) notes.add(p.group(1).trim());
            p.appendReplacement(rest, " ");
        }
        p.appendTail(rest);
        String name = rest.toString();
        int comma = name.indexOf(',');
        if (comma >= 0) {
            String after = name.substring(comma + 1).trim();
            if (!after.isEmpty()) notes.add(after);
            name = name.substring(0, comma);
        }
        out.name = name.replaceAll("\\s+", " ").trim();
        out.note = String.join(", ", notes);
        if (out.name.isEmpty()) {
            out.name = clean(line).replaceAll("\\s+", " ").trim();
            out.note = "";
        }
        return out;
    }

    /** Value of "1 1/2", "1/2", "1,5", "1.5", "1½" or "½". */
    static double amountValue(String s) {
        String t = s.trim();
        double value = 0;
        // A trailing vulgar fraction is taken off first and the rest summed word by word: "1 1/2"
        // gives 1 + 0.5, "1½" gives 1 + 0.5, "1,5" gives 1.5; a zero denominator as in "1/0" adds
        // nothing.
        int f = t.isEmpty() ? -1 : FRACTIONS.indexOf(t.charAt(t.length() - 1));
        if (f >= 0) {
            value = FRACTION_VALUES[f];
            t = t.substring(0, t.length() - 1).trim();
            if (t.isEmpty()) return value;
        }
        String[] words = t.split("\\s+");
        for (String w : words) {
            int slash = w.indexOf('/');
            if (slash > 0) {
                double d = Double.parseDouble(w.substring(slash + 1));
                if (d != 0) value += Double.parseDouble(w.substring(0, slash)) / d;
            } else {
                value += Double.parseDouble(w.replace(',', '.'));
            }
        }
        return value;
    }
}
