/*
 * Looks up a thumbnail file by the index DAFileCache saved it under, decodes it on the calling
 * thread and sets it on the given view.
 */
package com.norridor.fvhd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows the thumbnails that DAFileCache saved.
 */
public class DAImageLoader {

    private DAFileCache fileCache;

    public DAImageLoader(Context context) {
        fileCache = new DAFileCache(context);
    }

    /**
     * Shows the cached thumbnail of the given index; a view whose thumbnail is not cached is left
     * as it is.
     */
    public void DisplayImage(int index, ImageView imageView) {
        // decodeFile returns null for a missing or undecodable file, and that null is how an index
        // with no cached thumbnail is recognised.
        Bitmap bitmap = BitmapFactory.decodeFile(fileCache.getFile(index).getPath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
