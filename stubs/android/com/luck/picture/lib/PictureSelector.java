/*
 * Stand-in for the PictureSelector library (2.x API), which no registry serves. It hands over to
 * Android's own image picking (ACTION_GET_CONTENT) and turns the picked image into a LocalMedia
 * file path (a content: image is copied into the cache folder first, keeping its type); the
 * preview opens Android's viewer for the file or, for a path that is a URL, for that URL.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class PictureSelector {

    private static Context appContext;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The picker's look; Android's own picker and viewer keep theirs. */
    public PictureSelector themeStyle(int style) {
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        String path = medias.get(position).getPath();
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(view);
    }

    /** The one image the app picks (it opens the picker in single mode). */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        LocalMedia media = new LocalMedia();
        media.setPath(toPath(data.getData()));
        return Collections.singletonList(media);
    }

    private static String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String type = appContext.getContentResolver().getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File copy = new File(appContext.getCacheDir(), "picked-" + System.nanoTime() + "." + extension);
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("Cannot read the picked image " + uri, e);
        }
        return copy.getPath();
    }
}
