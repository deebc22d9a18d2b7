// Stand-in for CameraX androidx.camera.core.ImageInfo: getTagBundle, getTimestamp and getFlashState.
package androidx.camera.core;

import androidx.camera.core.impl.TagBundle;

public interface ImageInfo {
    TagBundle getTagBundle();

    long getTimestamp();

    int getFlashState();
}
