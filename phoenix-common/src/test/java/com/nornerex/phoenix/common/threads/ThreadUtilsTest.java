/*
 * Checks that ThreadUtils.sleep wraps an interrupt in ThreadException while sleepNoException
 * swallows it. Also checks that the named executors use the given thread-name prefix and pool
 * size, with a default of twice the processor count.
 */
package com.nornerex.phoenix.common.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nornerex.phoenix.common.exception.ThreadException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadUtilsTest {

    @Test
    public void sleepsAndWrapsInterrupts() {
        // nanoTime is used so that wall-clock changes cannot affect the measured duration.
        long start = System.nanoTime();
        ThreadUtils.sleep(50);
        ThreadUtils.sleepNoException(50);
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(100));

        // Setting the interrupt flag first makes the next sleep fail at once instead of waiting
        // the full second.
        Thread.currentThread().interrupt();
        try {
            ThreadUtils.sleep(1000);
            throw new AssertionError("no ThreadException");
        } catch (ThreadException e) {
            assertTrue(e.getCause() instanceof InterruptedException);
        }
        Thread.currentThread().interrupt();
        // This call must return without throwing even though the thread is interrupted.
        ThreadUtils.sleepNoException(1000);
    }

    @Test
    public void namedExecutorNamesItsThreads() throws Exception {
        ExecutorService executor = ThreadUtils.newNamedExecutorService("worker", 2);
        assertTrue(executor.submit(() -> Thread.currentThread().getName()).get().startsWith("worker"));
        assertEquals(2, ((ThreadPoolExecutor) executor).getCorePoolSize());
        executor.shutdown();

        ExecutorService auto = ThreadUtils.newNamedExecutorService("auto");
        // With no size given, the expected core pool is twice the available processors, e.g. 16
        // threads on 8 processors.
        assertEquals(Runtime.getRuntime().availableProcessors() * 2, ((ThreadPoolExecutor) auto).getCorePoolSize());
        auto.shutdown();
    }
}
