// Stand-in for androidx.camera.featurecombinationquery.SupportQueryResult (a = supported: 0 undefined,
// 1 supported, 2 unsupported), under the name the code calls.
package U0;

public final class m_2 {
    public final int a;

    public m_2(int supported) {
        this.a = supported;
    }
}
