// Stand-in for a media-session callback receiving a loaded artwork bitmap (TaskRunnable id 19; library class not identified).
package session;

import android.graphics.Bitmap;
import media.TrackFormat;

public interface ArtworkCallback {
    void onArtwork(Bitmap bitmap, TrackFormat format);
}
