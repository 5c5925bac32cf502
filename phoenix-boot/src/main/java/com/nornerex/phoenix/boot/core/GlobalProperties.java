/*
 * A ModuleProperties for the global settings, built from Properties by the parent constructor
 * alone.
 */
package com.nornerex.phoenix.boot.core;

import java.util.Properties;

/**
 * 全局配置信息：global.properties 的内容及其位置
 */
public class GlobalProperties extends ModuleProperties {

    public GlobalProperties(Properties properties) {
        super(properties);
    }
}
