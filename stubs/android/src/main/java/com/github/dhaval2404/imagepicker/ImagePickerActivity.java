package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Stand-in for the ImagePicker library's picker screen
 * (com.github.dhaval2404.imagepicker.ImagePickerActivity). It has no layout: it lets the user pick
 * an image with the system picker, scales it to fit the maximum size, and writes it as JPEG into
 * the save directory, lowering the quality in steps of 10 until the file fits the size in KB (or
 * the quality reaches 10). It finishes with RESULT_OK and the saved file's file:// Uri as data,
 * with ImagePicker.RESULT_ERROR on failure, and with RESULT_CANCELED when nothing was picked.
 */
public class ImagePickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the system picker is already open, so it is not started again.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                File file = save(data.getData());
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (Exception e) {
                e.printStackTrace();
                setResult(ImagePicker.RESULT_ERROR);
            }
        }
        finish();
    }

    private File save(Uri uri) throws Exception {
        Intent intent = getIntent();
        int maxWidth = intent.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        int maxSizeKb = intent.getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0);

        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new Exception("Could not decode " + uri);
        }

        // Scales down, keeping the aspect ratio, so both sides fit; a size of 0 means no limit.
        if (maxWidth > 0 && maxHeight > 0
                && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }

        int quality = 100;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSizeKb > 0 && bytes.size() > maxSizeKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }

        File dir = new File(intent.getStringExtra(ImagePicker.EXTRA_SAVE_DIR));
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file;
    }
}
