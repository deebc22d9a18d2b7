package app.fenrerix.bytes;

public final class ByteHolder {
    public byte[] bytes;
}
