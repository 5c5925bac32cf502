package com.nornerex.phoenix.cache;

/**
 * ITaskSchedulerCache 增加支援创建和获取缓存定时任务
 */
public interface ITaskSchedulerCache {

    /**
     * 获取定时任务
     */
    AbstractCacheTaskScheduler getCacheTask();


    /**
     * 创建一个定时任务
     */
    AbstractCacheTaskScheduler createCacheTask();
}
