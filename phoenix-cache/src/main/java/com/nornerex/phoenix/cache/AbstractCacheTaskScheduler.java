package com.nornerex.phoenix.cache;

/**
 * 缓存定时任务：每隔 refreshInterval 秒由 CacheManager 运行一次
 */
public abstract class AbstractCacheTaskScheduler implements Runnable {

    private final long intervalMillis;

    private volatile long lastRunTimeMillis;

    /**
     * @param refreshInterval 刷新间隔，单位秒
     */
    public AbstractCacheTaskScheduler(int refreshInterval) {
        this.intervalMillis = refreshInterval * 1000L;
    }

    /**
     * 记录上次运行时间，下次运行在其后一个间隔
     */
    public void setLastRunTimeMillis(long lastRunTimeMillis) {
        this.lastRunTimeMillis = lastRunTimeMillis;
    }

    /**
     * Runs the task when the interval has passed since its last run.
     */
    void runIfDue(long nowMillis) {
        if (nowMillis - lastRunTimeMillis >= intervalMillis) {
            lastRunTimeMillis = nowMillis;
            run();
        }
    }
}
