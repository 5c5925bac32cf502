package com.nornerex.phoenix.cache.provider;

import com.nornerex.phoenix.cache.ICache;

/**
 * <p>
 * title: IncrementLoadCacheProvider.java
 * </p>
 * 
 * <p>
 * description:增量加载器接口
 * </p>
 * 
 */

public interface IncrementLoadCacheProvider<K,V> {
	
	/**
	 * 增量加载数据，用于将增量数据放入到cache中
	 * @param cache
	 */
	void incrementLoad(ICache<K,V> cache);

}
