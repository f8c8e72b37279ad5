package com.ks.apratikriya.controller;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked file into a path on this device. A file Uri gives its own path. A
 * content Uri gives the provider's file path where it has one, otherwise a copy of the content in
 * the cache folder under its display name.
 */
public class FilePathResolver {

    public static String resolvePath(Context context, Uri uri) throws Exception {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String name = uri.getLastPathSegment();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex("_data");
                    if (data >= 0 && cursor.getString(data) != null) {
                        return cursor.getString(data);
                    }
                    int displayName = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (displayName >= 0) {
                        name = cursor.getString(displayName);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        File copy = new File(context.getCacheDir(), name);
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(copy);
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
        return copy.getPath();
    }
}
