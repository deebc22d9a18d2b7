/*
 * Immutable result of producing a video thumbnail: the image path plus its width and height, with
 * value equality over all three.
 */
package app.fenrerix.nativecall;

import java.util.Objects;

public final class VideoThumbnailResult {
    public final String path;
    public final int width;
    public final int height;

    public VideoThumbnailResult(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof VideoThumbnailResult)) return false;
        VideoThumbnailResult that = (VideoThumbnailResult) obj;
        // path is compared with Objects.equals, and width and height must match exactly.
        return Objects.equals(path, that.path) && width == that.width && height == that.height;
    }

    @Override
    public final int hashCode() {
        int hash = path.hashCode() * 31;
        int withWidth = LocaleText.mixInt(width, hash, 31);
        // Example: with path hash h, width 320 and height 180, the result is
        // LocaleText.mixInt(320, h * 31, 31) plus 180.
        return Integer.hashCode(height) + withWidth;
    }

    @Override
    public final String toString() {
        return "VideoThumbnailResult(path=" + path
            + ", width=" + width
            + ", height=" + height + ")";
    }
}
