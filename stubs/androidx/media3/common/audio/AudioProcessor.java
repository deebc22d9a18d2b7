// Stand-in for media3's androidx.media3.common.audio.AudioProcessor: marker for an audio processor.
package androidx.media3.common.audio;

public interface AudioProcessor {
}
