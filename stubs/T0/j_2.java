// Stand-in for androidx.media3.common.util.Consumer (media3-common).
package T0;

public interface j_2 {
    void accept(Object value);
}
