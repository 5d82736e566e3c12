/*
 * Stand-in for libVLC's org.videolan.libvlc.IVideoPlayer: what the player calls back on the
 * activity that shows the video.
 */
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);

    void eventHardwareAccelerationError();
}
