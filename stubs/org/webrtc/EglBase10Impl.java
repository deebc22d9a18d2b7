// Stand-in for WebRTC org.webrtc.EglBase10Impl; EglConnection.a is an R8-synthesized lambda body there
// (MiscTask mode 4), which the app never posts.
package org.webrtc;

public final class EglBase10Impl {
    private EglBase10Impl() {
    }

    public static final class EglConnection {
        private EglConnection() {
        }

        public static void a() {
        }
    }
}
