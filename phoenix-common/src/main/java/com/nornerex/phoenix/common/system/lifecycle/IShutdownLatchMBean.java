/*
 * Declares one no-argument shutdown operation, which returns a String to its caller.
 */
package com.nornerex.phoenix.common.system.lifecycle;

public interface IShutdownLatchMBean {

    String shutdown();
}
