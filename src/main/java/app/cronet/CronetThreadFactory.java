/*
 * Names every pooled thread alike and makes it a daemon at normal priority, so pool threads never
 * keep the JVM alive.
 */
package app.cronet;

import java.util.concurrent.ThreadFactory;

public final class CronetThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "example-cronet-media");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
