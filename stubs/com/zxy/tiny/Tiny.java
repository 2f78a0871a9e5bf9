// Stand-in for Tiny: compresses pictures with Bitmap.compress (JPEG) on a worker thread and calls
// back on the main thread.
package com.zxy.tiny;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses pictures to JPEG on a new thread and posts the outcome to the main thread, with a
 * Bitmap from compress or file paths under java.io.tmpdir/tiny from batchCompress. compressToJpeg
 * doubles inSampleSize until the longest side fits 1600, so a 4000-pixel side gives 4 and 1000
 * pixels. It then lowers quality from 90 in steps of 10, stopping at 10, while the output exceeds
 * size KB. A size of 0 keeps quality 90, and one failing path fails the whole batch.
 */
public class Tiny {

    private static final Tiny INSTANCE = new Tiny();
    /** Longest side a compressed picture keeps. */
    private static final int MAX_SIDE = 1600;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Tiny getInstance() {
        return INSTANCE;
    }

    /** Compression settings: size is the target size in KB. */
    public static class FileCompressOptions {
        public float size;
    }

    public interface BitmapCallback {
        void callback(boolean isSuccess, Bitmap bitmap, Throwable t);
    }

    public interface FileBatchCallback {
        void callback(boolean isSuccess, String[] outfiles, Throwable t);
    }

    public BitmapJob source(String path) {
        return new BitmapJob(path);
    }

    public BatchSource source(String[] paths) {
        return new BatchSource(paths);
    }

    public static class BitmapJob {
        private final String path;
        private FileCompressOptions options = new FileCompressOptions();

        BitmapJob(String path) {
            this.path = path;
        }

        public BitmapJob asBitmap() {
            return this;
        }

        public BitmapJob withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        public void compress(BitmapCallback callback) {
            new Thread(() -> {
                try {
                    byte[] jpeg = compressToJpeg(path, options.size);
                    Bitmap out = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                    MAIN.post(() -> callback.callback(true, out, null));
                } catch (Throwable t) {
                    MAIN.post(() -> callback.callback(false, null, t));
                }
            }).start();
        }
    }

    public static class BatchSource {
        private final String[] paths;

        BatchSource(String[] paths) {
            this.paths = paths;
        }

        public BatchFileJob batchAsFile() {
            return new BatchFileJob(paths);
        }
    }

    public static class BatchFileJob {
        private final String[] paths;
        private FileCompressOptions options = new FileCompressOptions();

        BatchFileJob(String[] paths) {
            this.paths = paths;
        }

        public BatchFileJob withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        /** Writes each picture compressed to a new JPEG file in the temporary folder (the app's cache). */
        public void batchCompress(FileBatchCallback callback) {
            new Thread(() -> {
                try {
                    String[] out = new String[paths.length];
                    File dir = new File(System.getProperty("java.io.tmpdir"), "tiny");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    for (int i = 0; i < paths.length; i++) {
                        byte[] jpeg = compressToJpeg(paths[i], options.size);
                        File file = new File(dir, System.nanoTime() + "_" + i + ".jpg");
                        try (OutputStream os = new FileOutputStream(file)) {
                            os.write(jpeg);
                        }
                        out[i] = file.getAbsolutePath();
                    }
                    MAIN.post(() -> callback.callback(true, out, null));
                } catch (Throwable t) {
                    MAIN.post(() -> callback.callback(false, null, t));
                }
            }).start();
        }
    }

    /**
     * Decodes the file scaled down to at most MAX_SIDE, then lowers the JPEG quality until the
     * result fits sizeKb (no limit when sizeKb is 0).
     */
    static byte[] compressToJpeg(String path, float sizeKb) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / opts.inSampleSize > MAX_SIDE) {
            opts.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (sizeKb > 0 && bytes.size() > sizeKb * 1024 && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        return bytes.toByteArray();
    }
}
