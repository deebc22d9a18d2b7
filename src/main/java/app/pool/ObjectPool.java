/*
 * Contract for a pool that hands out instances and takes them back.
 */
package app.pool;

public interface ObjectPool<T> {
    boolean release(T t);

    T acquire();
}
