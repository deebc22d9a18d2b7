// Stand-in for androidx.camera.featurecombinationquery.SupportQueryResult (result: 0 undefined, 1 supported,
// 2 unsupported).
package androidx.camera.featurecombinationquery;

public final class SupportQueryResult {
    public final int result;

    public SupportQueryResult(int result) {
        this.result = result;
    }
}
