// Stand-in for androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata (media3-extractor): where the photo and the
// video of a motion photo lie in the file.
package androidx.media3.extractor.metadata.mp4;

public final class MotionPhotoMetadata implements androidx.media3.common.Metadata.Entry {
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public MotionPhotoMetadata(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition,
            long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }
}
