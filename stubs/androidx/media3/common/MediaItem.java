// Stand-in for media3's androidx.media3.common.MediaItem: a URI with an optional clipping range.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public static final class ClippingConfiguration {
        public final long startPositionMs;
        public final long endPositionMs;

        ClippingConfiguration(long startPositionMs, long endPositionMs) {
            this.startPositionMs = startPositionMs;
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long startPositionMs;
            private long endPositionMs = Long.MIN_VALUE;

            /**
             * The library rejects a negative start; this stub accepts it.
             */
            public Builder setStartPositionMs(long startPositionMs) {
                this.startPositionMs = startPositionMs;
                return this;
            }

            /**
             * The library allows only Long.MIN_VALUE (end of source) or a non-negative end;
             * nothing is checked here.
             */
            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(startPositionMs, endPositionMs);
            }
        }
    }

    public static final class Builder {
        private Uri uri;
        private ClippingConfiguration clippingConfiguration = new ClippingConfiguration.Builder().build();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clippingConfiguration) {
            this.clippingConfiguration = clippingConfiguration;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(uri, clippingConfiguration);
        }
    }

    public final Uri uri;
    public final ClippingConfiguration clippingConfiguration;

    MediaItem(Uri uri, ClippingConfiguration clippingConfiguration) {
        this.uri = uri;
        this.clippingConfiguration = clippingConfiguration;
    }
}
