// Stand-in for WebRTC's org.webrtc.VideoFrame (types only).
package org.webrtc;

public class VideoFrame {
    public interface I420Buffer {
    }
}
