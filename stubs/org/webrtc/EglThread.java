// Stand-in for org.webrtc.EglThread (WebRTC SDK): its ReleaseMonitor, and b = the default monitor EglThread.create uses when
// none is given (it always lets the thread be released).
package org.webrtc;

public class EglThread {
    public interface ReleaseMonitor {
        boolean onRelease(EglThread eglThread);
    }

    public static boolean b(EglThread eglThread) {
        return true;
    }
}
