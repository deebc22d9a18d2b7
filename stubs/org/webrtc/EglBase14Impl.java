// Stand-in for WebRTC org.webrtc.EglBase14Impl; EglConnection.b is an R8-synthesized lambda body there
// (MiscTask mode 5), which the app never posts.
package org.webrtc;

public final class EglBase14Impl {
    private EglBase14Impl() {
    }

    public static final class EglConnection {
        private EglConnection() {
        }

        public static void b() {
        }
    }
}
