// Stand-in for kotlin.SynchronizedLazyImpl (what lazy(initializer) builds), under the name the code constructs.
package X4;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class h_2 implements Lazy {
    private final Lazy delegate;

    public h_2(Function0 initializer) {
        this.delegate = LazyKt.lazy(initializer);
    }

    @Override
    public Object getValue() {
        return delegate.getValue();
    }

    @Override
    public boolean isInitialized() {
        return delegate.isInitialized();
    }
}
