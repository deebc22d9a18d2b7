package media;

/**
 * The transfer request logger under the name the plugin uses; the parsers take it as
 * logging.RequestLogger.
 */
public final class RequestLogger extends logging.RequestLogger {
    public RequestLogger(int mode) {
        super(mode);
    }
}
