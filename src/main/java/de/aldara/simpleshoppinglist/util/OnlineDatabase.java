/*
 * Provides blocking HTTP helpers built on HttpURLConnection. getRawURL sends a GET to a full
 * address, contactURL sends a POST to a path under the server base address, and getQuery
 * form-encodes ContentValues for those bodies. Both requests read the whole response as UTF-8
 * text, log it and return it. Each call can block up to the connect and read timeouts, and Android
 * rejects network access on the main thread, so callers must run them elsewhere. Failures,
 * including statuses of 400 and above that getInputStream reports, propagate as exceptions.
 */
package de.aldara.simpleshoppinglist.util;

import android.content.ContentValues;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class OnlineDatabase {
    private final static String TAG = "OnlineDatabase";

    /**
     * Percent-encodes each key and value as UTF-8, with spaces as +, and joins the pairs with &
     * and no leading separator; for example q="a b&c" gives "q=a+b%26c". Pairs follow valueSet's
     * iteration order, and a null value throws NullPointerException at toString.
     */
    public static String getQuery(ContentValues values) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Caches are off, so each call reaches the server. The connect timeout is 15 s and the read
     * timeout 10 s.
     */
    public static String getRawURL(String address) throws Exception {
        URL url = new URL(address);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.connect();

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        // readLine drops line terminators, so a multi-line response comes back as one string with
        // its lines run together.
        StringBuilder sb = new StringBuilder();
        String line;

        // Read Server Response
        while((line = br.readLine()) != null)
        {
            // Append server response in string
            sb.append(line);
        }

        br.close();
        String result = sb.toString();
        Log.d(TAG, "Received data: "+result);

        return result;
    }

    /**
     * POSTs to the backend with the path suffix appended. The body holds the form-encoded
     * parameters, or, when upload is given, a multipart/form-data body with the boundary "*****"
     * that holds each parameter and then the file as parts of their own.
     */
    public static String contactURL(String urlSuffix, ContentValues parameter, File upload) throws Exception {
        // The base address comes from Constants.server, and the suffix is appended as is.
        URL url = new URL(Constants.server("https://backend.example/") + urlSuffix);

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /*milliseconds*/);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // Multipart headers are set only when a file is sent; the boundary declared here must
        // match the one written into the body below.
        if (upload != null) {
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=*****");
            conn.setRequestProperty("uploaded_file", upload.getName());
        }

        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        // Logs the query built separately from the body; for multipart requests the body uses a
        // different format.
        Log.i("CONTACT", urlSuffix + " with parameter: " + (parameter != null ? getQuery(parameter) : ""));

        // A null or empty parameter writes no parameter data. In multipart mode each pair becomes
        // its own part: the boundary line, the name header, a blank line and then the raw value,
        // which is not URL-encoded.
        if (parameter != null && parameter.size() > 0) {
            if (upload == null) {
                writer.write(getQuery(parameter));
            } else {
                for (Map.Entry<String, Object> entry : parameter.valueSet()) {
                    writer.write("--*****\r\n");
                    writer.write("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
        }

        // The file is copied in chunks of at most 1 MiB; the buffer is sized once from the first
        // available() value.
        if (upload != null) {
            FileInputStream fileInputStream = new FileInputStream(upload);

            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
            //Create buffers
            byte[] buffer = new byte[bufferSize];
            //Read file data
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            writer.write("--*****\r\n");
            writer.write("Content-Disposition: form-data; name=\"uploaded_file\"; " +
                    "filename=\"" + upload.getName() + "\"\r\n");
            writer.write("\r\n");
            // The text so far goes out first; the file's bytes follow unchanged.
            writer.flush();

            // The bytes go straight to os, bypassing the writer, so they are not re-encoded as
            // text. The loop stops when read returns 0 or -1.
            while(bytesRead > 0){
                os.write(buffer, 0, bytesRead);
                bufferSize = Math.min(fileInputStream.available(), maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();

            // The CRLF ends the file part, and the boundary with a trailing -- ends the whole
            // body.
            writer.write("\r\n");
            writer.write("--*****--\r\n");
        }

        // Flushing before closing makes the buffered text reach os.
        writer.flush();
        writer.close();
        os.close();

        conn.connect();

        BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;

        // Read Server Response
        while((line = br.readLine()) != null)
        {
            // Append server response in string
            sb.append(line);
        }

        br.close();

        String result = sb.toString();
        Log.d(TAG, "Received data: "+result);

        return result;
    }

    /**
     * Without a file, the body is the form-encoded parameter string.
     */
    public static String contactURL(String urlSuffix, ContentValues parameter) throws Exception {
        return contactURL(urlSuffix, parameter, null);
    }
}
