/*
 * Binds AbstractRedisCache to Serializable values; adds nothing of its own.
 */
package com.nornerex.phoenix.cache.impl.remote;

import java.io.Serializable;

public class SimpleRedisCache<V extends Serializable> extends AbstractRedisCache<V>{
}
