// Stand-in for org.chromium.net.UploadDataProvider (Cronet API): the body of an upload; here the bytes at hand.
package org.chromium.net;

public class UploadDataProvider {
    final byte[] bytes;

    UploadDataProvider(byte[] bytes) {
        this.bytes = bytes;
    }

    public long getLength() {
        return bytes.length;
    }
}
