// Stand-in for androidx.media3.common.Metadata.Entry (media3-common): one piece of metadata.
package Q0;

public interface J_2 {
}
