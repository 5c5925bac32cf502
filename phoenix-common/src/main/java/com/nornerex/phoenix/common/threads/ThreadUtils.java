package com.nornerex.phoenix.common.threads;

import com.nornerex.phoenix.common.exception.ThreadException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThreadUtils {

    private static final Logger logger = LoggerFactory.getLogger(ThreadUtils.class);

    private ThreadUtils(){}

    /**
     * Sleep for a given number of milliseconds.<br>
     * This method throws an {@link ThreadException} for easier handling (leaves InterruptedException handling to
     * the method caller and methods that use ThreadUtil).
     *
     * @param millis Amount of milliseconds for method to sleep for.
     * @throws ThreadException Wrapped {@link InterruptedException}.
     */
    public static void sleep(final long  millis) {
        // Zero or negative durations return at once, without sleeping or checking interruption.
        if (millis > 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(millis);
            } catch (InterruptedException e) {
                logger.error("sleep error , {}" , e);
                // Converted to the unchecked ThreadException so callers need no throws clause; the
                // original exception stays as the cause.
                throw new ThreadException(e);
            }
        }
    }

    /**
     * sleep , not throw exception(即将中断异常捕获并吞掉，仅仅提醒用户）
     *
     * @param millis 休眠时间 ms
     */
    public static void sleepNoException(final long millis) {
        if (millis > 0) {
            try {
                TimeUnit.MILLISECONDS.sleep(millis);
            } catch (InterruptedException e) {
                // The interruption is only logged, so this can return before millis has elapsed.
                logger.error("sleep error , {}" , e);
            }
        }
    }

    /**
     * 休眠
     *
     * @param millis   休眠时间 ms
     * @param beanName 要休眠的类名 xxx
     * @param reason   休眠原因 xxxx
     */
    public static void sleep(int millis, String beanName, String reason) {
        // String.format fills only %1$s with beanName; SLF4J fills the two {} later, e.g. "cache
        // sleeping 500ms as warmup".
        logger.info(String.format("%1$s sleeping {} as {}", beanName), millis + "ms", reason);
        ThreadUtils.sleep(millis);
    }

    /**
     * Create a named thread executor with auto specified corePoolSize (according to runtime availableProcessors).<br>
     * If RejectedExecution mapped, the {@link ThreadPoolExecutor.AbortPolicy} will be apply.
     *
     * @param namePrefix Thread names prefix.
     * @return New auto corePoolSize thread executor.
     * @see #newNamedExecutorService
     */
    public static ExecutorService newNamedExecutorService(String namePrefix) {
        // 0 selects the processor-based size in the two-argument overload.
        return newNamedExecutorService(namePrefix, 0);
    }

    /**
     * Create a named fixed-size thread executor.<br>
     * If RejectedExecution mapped, the {@link ThreadPoolExecutor.AbortPolicy} will be apply.
     *
     * @param namePrefix            Thread names prefix.
     * @param nThreads if this number <= 0, system will auto set a num according to system:
     *                 {@link Runtime#availableProcessors}*2.
     * @return Created named executor.
     */
    public static ExecutorService newNamedExecutorService(String namePrefix,
	    int nThreads) {
        if(nThreads <= 0){
            // Example: 4 available processors give 8 threads.
            nThreads = Runtime.getRuntime().availableProcessors()*2;
        }
        // Core equals max, so the pool size is fixed; the queue is unbounded, so AbortPolicy
        // rejects only after shutdown.
        return new ThreadPoolExecutor(nThreads, nThreads, 0, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory(namePrefix), new ThreadPoolExecutor.AbortPolicy());
    }
}
