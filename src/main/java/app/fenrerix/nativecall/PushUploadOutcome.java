package app.fenrerix.nativecall;

/** Outcome of a push token upload or receipt flush; RETRY and WAITING_FOR_LOGIN reschedule. */
public enum PushUploadOutcome {
    SUCCESS,
    RETRY,
    WAITING_FOR_LOGIN,
    PERMANENT_FAILURE,
    NOTHING_PENDING
}
