/*
 * Exercises SynchronizedPool through acquire and release: its capacity limit, last-in-first-out
 * order, refusal of duplicates and null, and that releases from several threads stop at capacity.
 */
package app.pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedPoolTest {
    @Test
    public void keepsUpToItsSizeAndHandsBackTheLastReleased() {
        // With capacity 2, the first two releases return true and a third returns false without
        // storing its object.
        ObjectPool<Object> pool = new SynchronizedPool(2);
        Object a = new Object();
        Object b = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(a));
        assertTrue(pool.release(b));
        assertFalse(pool.release(new Object()));
        // b was released last, so it comes back first; after a, the empty pool yields null.
        assertSame(b, pool.acquire());
        assertSame(a, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesAnInstanceAlreadyInThePool() {
        SynchronizedPool pool = new SynchronizedPool(2);
        Object a = new Object();
        pool.release(a);
        // The second release of the same instance throws IllegalStateException rather than storing
        // it twice.
        pool.release(a);
    }

    @Test(expected = NullPointerException.class)
    public void refusesNull() {
        // Null is refused with NullPointerException.
        new SynchronizedPool(1).release(null);
    }

    @Test
    public void concurrentReleasesNeverOverfillIt() throws Exception {
        // 400 releases from 4 threads against capacity 50 must leave exactly 50 objects.
        SynchronizedPool pool = new SynchronizedPool(50);
        ExecutorService executor = Executors.newFixedThreadPool(4);
        for (int i = 0; i < 400; i++) {
            executor.execute(() -> pool.release(new Object()));
        }
        executor.shutdown();
        // Waiting for termination ensures every release has finished before the pool is drained.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        for (int i = 0; i < 50; i++) {
            assertTrue(pool.acquire() != null);
        }
        // A 51st acquire returning null shows no racing release pushed the pool past its size.
        assertNull(pool.acquire());
    }
}
