// Stand-in for org.chromium.net.UploadDataProviders (Cronet API): upload bodies from a buffer.
package org.chromium.net;

import java.nio.ByteBuffer;

public final class UploadDataProviders {
    private UploadDataProviders() {
    }

    public static UploadDataProvider create(ByteBuffer data) {
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return new UploadDataProvider(bytes);
    }
}
