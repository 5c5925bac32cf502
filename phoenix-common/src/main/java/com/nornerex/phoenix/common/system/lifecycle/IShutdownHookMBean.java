/*
 * Declares one no-argument shutdown operation, which returns nothing to its caller.
 */
package com.nornerex.phoenix.common.system.lifecycle;

public interface IShutdownHookMBean {
    void shutdown();
}
