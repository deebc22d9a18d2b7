// Stand-in for androidx.media3.common.Format.Builder (media3-common), under the field names the code sets:
// m = containerMimeType, k = metadata. Track outputs here take the builder as the built format.
package Q0;

public final class q_2 {
    public String m;
    public androidx.media3.common.Metadata k;
}
