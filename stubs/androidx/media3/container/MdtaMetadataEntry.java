// Stand-in for media3's androidx.media3.container.MdtaMetadataEntry (key, value, locale indicator, type
// indicator: 23 = float32).
package androidx.media3.container;

public final class MdtaMetadataEntry {
    public final String key;
    public final byte[] value;
    public final int localeIndicator;
    public final int typeIndicator;

    public MdtaMetadataEntry(String key, byte[] value, int localeIndicator, int typeIndicator) {
        this.key = key;
        this.value = value;
        this.localeIndicator = localeIndicator;
        this.typeIndicator = typeIndicator;
    }
}
