// Stand-in for flutter_webrtc's com.cloudwebrtc.webrtc.audio.AudioSwitchManager; a(int) is the R8-synthesized body
// of its audio-focus listener lambda (AudioFocusListener kinds other than 0), which the app never builds.
package com.cloudwebrtc.webrtc.audio;

public final class AudioSwitchManager {
    private AudioSwitchManager() {
    }

    public static void a(int focusChange) {
    }
}
