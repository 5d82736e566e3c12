/*
 * Saves thumbnails as PNG files named by their list index, all in one folder under the app's cache
 * directory. DAImageLoader reads them back through getFile, so the two classes agree on file names
 * only through that method.
 */
package com.norridor.fvhd.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The video list's thumbnails, saved by index in the app's cache folder.
 */
public class DAFileCache {

    private File cacheDir;

    public DAFileCache(Context context) {
        // mkdirs leaves an existing folder as it is, so a new instance reuses the files that
        // earlier instances saved.
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        cacheDir.mkdirs();
    }

    public File getFile(int index) {
        // The name is the decimal index, so index 3 maps to thumbnails/3, and saving index 3 again
        // overwrites that file.
        return new File(cacheDir, String.valueOf(index));
    }

    public void saveBitmapToCache(Bitmap bitmap, int index) {
        try (FileOutputStream out = new FileOutputStream(getFile(index))) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Deletes every saved thumbnail.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
