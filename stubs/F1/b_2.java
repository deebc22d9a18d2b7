// Stand-in for androidx.media3.extractor.metadata.mp4.MotionPhotoMetadata (media3-extractor): where the photo and the
// video of a motion photo lie in the file.
package F1;

public final class b_2 implements androidx.media3.common.Metadata.Entry {
    public final long photoStartPosition;
    public final long photoSize;
    public final long photoPresentationTimestampUs;
    public final long videoStartPosition;
    public final long videoSize;

    public b_2(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition,
            long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }
}
