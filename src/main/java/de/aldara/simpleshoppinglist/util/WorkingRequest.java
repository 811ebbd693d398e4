/*
 * Builds one JSON POST to a fixed base URL and parses the reply with Gson. Callers chain query()
 * and body() to fill the instance's mutable parameter map and body, then call sendRequest. The
 * blocking overload does the network work. The callback overload runs that same method on a new
 * thread. A send uses whatever the map and body hold at that moment.
 */
package de.aldara.simpleshoppinglist.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WorkingRequest {
    private static final String BASE_URL = "https://shopping-list.example/";
    private final Map<String, String> queryParams = new HashMap<>();
    private final String endpoint;
    private Object body;

    public WorkingRequest(String endpoint) {
        this.endpoint = endpoint;

    }

    /**
     * Stores the pair for the next send; a repeated key replaces its earlier value.
     */
    public WorkingRequest query(String key, String value) {
        queryParams.put(key, value);
        return this;
    }

    private String getUrl() {
        return BASE_URL + endpoint + buildQueryParamString();
    }

    /**
     * Returns an empty string when no parameters are set. Otherwise it puts '?' before the first
     * pair and '&' before each later one, so {a=1, b=2} gives ?a=1&b=2. Pairs follow HashMap
     * order, not insertion order, and are appended as given with no encoding step.
     */
    private String buildQueryParamString() {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (first) {
                first = false;
                builder.append("?");
            }
            else {
                builder.append("&");
            }
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
        }

        return builder.toString();
    }

    public interface RequestCallback<T> {
        void success(T object);
        void failed(Throwable t);
    }

    /**
     * Runs the blocking call on a new thread, and the callback runs on that thread, not the
     * caller's. An IOException or a reply that is not valid JSON for the type reaches failed().
     */
    public <V> void sendRequest(Class<V> type, final RequestCallback<V> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.success(sendRequest(type));
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                    callback.failed(e);
                }
            }
        }).start();
    }

    /**
     * Uses 5-second connect and read timeouts and writes the body as UTF-8 JSON. It then joins the
     * reply's lines. Dropping the line breaks leaves JSON valid, because they only sit between
     * tokens.
     */
    public <V> V sendRequest(Class<V> type) throws IOException {
        try {
            URL url = new URL(getUrl());

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            Gson gson = new Gson();
            String json = gson.toJson(body);
            writer.write(json);
            writer.flush();
            writer.close();
            outputStream.close();


            conn.connect();

            conn.getHeaderFields();

            // An HTTP error status makes getInputStream throw an IOException, which reaches the
            // caller or failed().
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder output = new StringBuilder();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                output.append(line);
            }

            bufferedReader.close();

            return gson.fromJson(output.toString(), type);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public WorkingRequest body(Object body) {
        this.body = body;
        return this;
    }
}
