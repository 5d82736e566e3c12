/*
 * Stand-in for libVLC's org.videolan.libvlc.MediaList: the media that playIndex chooses from.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class MediaList {

    private final ArrayList<Media> media = new ArrayList<Media>();

    /**
     * Ignores noVideo, which libVLC uses to suppress video.
     */
    public synchronized void add(Media item, boolean noVideo) {
        media.add(item);
    }

    public synchronized void clear() {
        media.clear();
    }

    synchronized String getMRL(int position) {
        return media.get(position).mrl;
    }
}
