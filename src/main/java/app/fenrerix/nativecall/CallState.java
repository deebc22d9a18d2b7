package app.fenrerix.nativecall;

/**
 * Status of a stored call, in the order canTransition relies on. value is the lower-case wire
 * name stored in call records and sent to Flutter.
 */
public enum CallState {
    RECEIVED("received"),
    RINGING("ringing"),
    ANSWERED("answered"),
    DECLINED("declined"),
    TIMEOUT("timeout"),
    CANCELLED("cancelled"),
    ENDED("ended");

    public final String value;
    /** Same string as value; the journal code reads it under this name. */
    public final String wireName;
    /** Same string again; the event name sent to Dart and logged for a terminal push. */
    public final String eventName;

    CallState(String value) {
        this.value = value;
        this.wireName = value;
        this.eventName = value;
    }

    /** A declined, timed-out, cancelled or ended call accepts no further action. */
    public boolean isTerminal() {
        return this == DECLINED || this == TIMEOUT || this == CANCELLED || this == ENDED;
    }
}
