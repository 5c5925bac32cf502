/*
 * Empty marker interface with no methods for manager-layer types.
 */
package com.nornerex.phoenix.manager;

public interface IManager {

}
