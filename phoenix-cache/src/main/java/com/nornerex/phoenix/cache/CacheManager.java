/*
 * Keeps one manager per JVM. It logs each registered cache and, for a cache with a task, polls
 * that task every second on one shared daemon thread; the task itself decides whether its interval
 * has passed.
 */
package com.nornerex.phoenix.cache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 缓存管理：登记缓存，并运行带定时任务的缓存的任务
 */
public class CacheManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(CacheManager.class);

    private static final CacheManager INSTANCE = new CacheManager();

    /** Checks every second which cache tasks are due; a daemon, so it never keeps the JVM alive. */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "phx-cache-task");
        thread.setDaemon(true);
        return thread;
    });

    private CacheManager() { }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * 登记缓存；若其为 ITaskSchedulerCache 且有任务，则启动该任务
     */
    public void register(ICache<?, ?> cache) {
        LOGGER.info("register cache {}.", cache.getName());
        if (cache instanceof ITaskSchedulerCache) {
            AbstractCacheTaskScheduler task = ((ITaskSchedulerCache) cache).getCacheTask();
            if (task != null) {
                // One schedule for each registration, with a 1 s first delay and 1 s between
                // ticks. A task with refreshInterval 60 runs on the first tick at least 60000 ms
                // after its last run, so a task never given a last run time runs on the first
                // tick. A cache registered twice gets two ticks, but runIfDue stores the time
                // before running, so the task still runs once per interval.
                scheduler.scheduleWithFixedDelay(() -> task.runIfDue(System.currentTimeMillis()), 1, 1, TimeUnit.SECONDS);
            }
        }
    }
}
