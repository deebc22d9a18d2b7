// Stand-in for media3's androidx.media3.transformer.EditedMediaItem.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;
import androidx.media3.common.audio.SpeedProvider;
import java.util.Collections;

public final class EditedMediaItem {
    public static final class Builder {
        private final MediaItem mediaItem;
        private boolean removeVideo;
        private Effects effects = new Effects(Collections.emptyList(), Collections.emptyList());
        private SpeedProvider speedProvider;

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public Builder setRemoveVideo(boolean removeVideo) {
            this.removeVideo = removeVideo;
            return this;
        }

        public Builder setEffects(Effects effects) {
            this.effects = effects;
            return this;
        }

        public Builder setSpeed(SpeedProvider speedProvider) {
            this.speedProvider = speedProvider;
            return this;
        }

        public EditedMediaItem build() {
            return new EditedMediaItem(this);
        }
    }

    public final MediaItem mediaItem;
    public final boolean removeVideo;
    public final Effects effects;
    public final SpeedProvider speedProvider;

    EditedMediaItem(Builder builder) {
        mediaItem = builder.mediaItem;
        removeVideo = builder.removeVideo;
        effects = builder.effects;
        speedProvider = builder.speedProvider;
    }
}
