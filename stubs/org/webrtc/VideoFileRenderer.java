// Stand-in for WebRTC's org.webrtc.VideoFileRenderer: the render-thread task (synthetic lambda d) the merged code calls.
package org.webrtc;

public class VideoFileRenderer {
    public int framesRendered;

    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
        renderer.framesRendered++;
    }
}
