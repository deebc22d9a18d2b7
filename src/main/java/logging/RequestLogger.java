package logging;

/**
 * Logger of the fast media transfer requests, shared by the range downloader and the chunk
 * uploader. The plugin makes one with mode 1; the
 * transfer code that would write to it is not part of this code yet, so only the mode is kept.
 */
public class RequestLogger {
    public final int mode;

    public RequestLogger(int mode) {
        this.mode = mode;
    }
}
