/*
 * Guards the inherited pool's acquire and release with one lock object, so threads calling either
 * method take turns on the shared pool state. Release first rejects a null instance, which throws
 * before the lock is taken, and both methods return whatever the inherited method returns.
 */
package app.pool;

import kotlin.jvm.internal.Intrinsics;

public final class SynchronizedPool extends SimplePool {
    public final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize, 1);
        this.lock = new Object();
    }

    @Override
    public final boolean release(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "instance");
        boolean result;
        Object obj2 = this.lock;
        synchronized (obj2) {
            result = super.release(obj);
        }
        return result;
    }

    @Override
    public final Object acquire() {
        Object result;
        Object obj = this.lock;
        synchronized (obj) {
            result = super.acquire();
        }
        return result;
    }
}
