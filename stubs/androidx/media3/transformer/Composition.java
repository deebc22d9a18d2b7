// Stand-in for media3's androidx.media3.transformer.Composition: the exported item.
package androidx.media3.transformer;

public final class Composition {
    public final EditedMediaItem item;

    Composition(EditedMediaItem item) {
        this.item = item;
    }
}
