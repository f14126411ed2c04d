/*
 * Stand-in for the Luban image compression library, which no registry serves. launch() calls
 * onStart, then, off the main thread, writes an image larger than ignoreBy KB (and accepted by the
 * filter) as a JPEG, scaled down to at most 1280 pixels a side, into the target folder; other
 * images pass through as they are. onSuccess(file) or onError follows on the main thread.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;

    /**
     * This stub ignores the context. Luban keeps it and, when no target folder is set, writes into
     * a cache folder of the app. Here a null target folder leaves the output name relative to the
     * working directory.
     */
    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {
        private Uri source;
        private int ignoreByKb = 100;
        private String targetDir;
        private CompressionPredicate filter = path -> true;
        private OnCompressListener listener;

        public Builder load(Uri uri) {
            this.source = uri;
            return this;
        }

        public Builder ignoreBy(int kb) {
            this.ignoreByKb = kb;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            listener.onStart();
            new Thread(() -> {
                try {
                    File result = compress(new File(source.getPath()));
                    main.post(() -> listener.onSuccess(result));
                } catch (IOException e) {
                    main.post(() -> listener.onError(e));
                }
            }, "luban").start();
        }

        private File compress(File file) throws IOException {
            if (!file.isFile()) {
                throw new IOException("No image at " + file);
            }
            if (!filter.apply(file.getPath()) || file.length() <= ignoreByKb * 1024L) {
                return file;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            // Unlike Luban, this stub applies no EXIF orientation, so a rotated JPEG is written in
            // its stored orientation.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            if (bitmap == null) {
                throw new IOException("Not an image: " + file);
            }
            File out = new File(targetDir, System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}
