/*
 * Packs a list of files, given by path, into one zip archive written to a caller-supplied stream,
 * each file becoming a flat entry named after its base name. The constructor only stores the paths
 * and the stream, and zip() does all the work in a single pass.
 */
package de.aldara.simpleshoppinglist.util.exportimport;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    private static final int BUFFER = 2048;
    private String[] _files;
    private OutputStream outputStream;

    public Compress(String[] files, OutputStream outputStream) {
        this._files = files;
        this.outputStream = outputStream;
    }

    /**
     * Every exception is printed and passed on, so the caller learns that the archive is
     * incomplete.
     */
    public void zip() throws IOException {
        try {
            BufferedInputStream origin = null;
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(outputStream));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);
                // Drops everything up to the last slash, so "/data/files/db.sqlite" becomes the
                // entry "db.sqlite"; the base names must therefore be distinct, since
                // ZipOutputStream rejects duplicate entry names.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the zip stream writes the archive's central directory and also closes the
            // wrapped output stream.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

}
