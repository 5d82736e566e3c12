/*
 * Stand-in for libVLC's org.videolan.libvlc.Media: a media location.
 */
package org.videolan.libvlc;

public class Media {

    final String mrl;

    public Media(LibVLC libVLC, String mrl) {
        this.mrl = mrl;
    }
}
