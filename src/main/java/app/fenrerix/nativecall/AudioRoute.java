/*
 * Lists audio output routes; each carries the string that CallAudioSnapshot.toMap writes under the
 * "route" key.
 */
package app.fenrerix.nativecall;

public enum AudioRoute {
    EARPIECE("earpiece"),
    SPEAKER("speaker"),
    BLUETOOTH("bluetooth"),
    WIRED("wired"),
    USB("usb"),
    HEARING_AID("hearingAid"),
    UNKNOWN("unknown");

    public static final IncomingCallNotifier parser = new IncomingCallNotifier();
    public final String value;

    AudioRoute(String value) {
        this.value = value;
    }
}
