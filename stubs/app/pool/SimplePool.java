// Stand-in for androidx.core.util.Pools.SimplePool (androidx.core), R8-merged (kind 1): a pool of up to
// maxPoolSize instances, handing on to the framework's android.util.Pools.SimplePool.
package app.pool;

public class SimplePool implements ObjectPool {
    private final android.util.Pools.SimplePool<Object> pool;

    public SimplePool(int maxPoolSize, int kind) {
        pool = new android.util.Pools.SimplePool<>(maxPoolSize);
    }

    @Override
    public Object acquire() {
        return pool.acquire();
    }

    /** Returns false when the pool is full; an instance already in the pool is refused with IllegalStateException. */
    @Override
    public boolean release(Object instance) {
        return pool.release(instance);
    }
}
