package app.fenrerix.nativecall;

import java.io.IOException;

/**
 * Thrown by BoundedOutputStream when a write would pass its cap. It is an IOException because
 * OutputStream.write may only throw that; the PDF renderer reports it as OUTPUT_SIZE_LIMIT.
 */
public final class LimitExceededException extends IOException {
    public LimitExceededException() {
        super("output size limit exceeded");
    }
}
