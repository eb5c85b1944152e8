/*
 * Stand-in for the Matisse picture picker library, which no registry here serves: the members the
 * app calls, on the platform's image-pick intent and the pictures that it returns.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** Resolves the content URIs that the picker returns. */
    private static Context context;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        List<String> types = new ArrayList<>();
        for (MimeType mimeType : mimeTypes) {
            types.add(mimeType.toString());
        }
        return new SelectionCreator(types.toArray(new String[0]));
    }

    /**
     * Reads URIs from ClipData or from getData, unlike Matisse, which returns its selection in its
     * own result extra.
     */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i).getUri());
        }
        if (clipData == null && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
            } else {
                try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                    paths.add(cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
                }
            }
        }
        return paths;
    }

    public final class SelectionCreator {
        /**
         * Sends the platform's ACTION_GET_CONTENT intent, unlike Matisse, which starts its own
         * picker activity.
         */
        private final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);

        SelectionCreator(String[] mimeTypes) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        public SelectionCreator maxSelectable(int maxSelectable) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxSelectable);
            return this;
        }

        public void forResult(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
