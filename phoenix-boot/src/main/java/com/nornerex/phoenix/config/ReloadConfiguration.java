/*
 * A Runnable, meant for a periodic scheduler, that asks each configured ReloadableProperties to
 * reload; each one checks its own files and does nothing when none changed.
 */
package com.nornerex.phoenix.config;

import com.nornerex.phoenix.config.ReloadablePropertiesFactoryBean.ReloadableProperties;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务：让每个可重新加载的配置检查其文件并重新加载
 */
public class ReloadConfiguration implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ReloadConfiguration.class);

    private List<ReloadableProperties> reconfigurableBeans;

    public void setReconfigurableBeans(List<ReloadableProperties> reconfigurableBeans) {
        this.reconfigurableBeans = reconfigurableBeans;
    }

    @Override
    public void run() {
        // The list must be set before the first run, since a null list fails this loop.
        for (ReloadableProperties properties : reconfigurableBeans) {
            try {
                properties.reload();
            } catch (RuntimeException e) {
                LOGGER.error("reload properties exception.", e);
            }
        }
    }
}
