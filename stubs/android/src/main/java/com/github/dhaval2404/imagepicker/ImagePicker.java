package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ImagePicker library (com.github.dhaval2404.imagepicker.ImagePicker), with only
 * the calls the app makes. start() opens ImagePickerActivity for a result under REQUEST_CODE; the
 * result data is the file:// Uri of the saved JPEG. crop() is accepted but nothing is cropped.
 */
public class ImagePicker {

    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;

    static final String EXTRA_SAVE_DIR = "extra.save_directory";
    static final String EXTRA_MAX_SIZE_KB = "extra.image_max_size";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private String saveDir;
        private int maxSizeKb;
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder saveDir(String path) {
            this.saveDir = path;
            return this;
        }

        public Builder crop() {
            return this;
        }

        public Builder compress(int maxSize) {
            this.maxSizeKb = maxSize;
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class);
            intent.putExtra(EXTRA_SAVE_DIR, saveDir);
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            intent.putExtra(EXTRA_MAX_WIDTH, maxWidth);
            intent.putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
